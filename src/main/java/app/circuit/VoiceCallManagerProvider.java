/*
 * Lazily creates the shared VoiceCallManager with double-checked locking and stores it in
 * VoiceCallManager.instance.
 */
package app.circuit;

import android.content.Context;

import com.veldato.voice.VoiceCallManager;

import java.util.Objects;

public final class VoiceCallManagerProvider {
   public final VoiceCallManager getOrCreateManager(Context context) {
      VoiceCallManager manager = VoiceCallManager.instance;
      if (manager == null) {
         VoiceCallManager created;
         synchronized (this) {
            // Re-reading inside the lock stops two threads that both saw null from each building a
            // manager.
            created = VoiceCallManager.instance;
            if (created == null) {
               // Passes the application context, which lives as long as the process, rather than
               // the caller's own context.
               created = new VoiceCallManager(Objects.requireNonNull(context.getApplicationContext()));
               VoiceCallManager.instance = created;
            }
         }
         return created;
      }
      return manager;
   }
}
