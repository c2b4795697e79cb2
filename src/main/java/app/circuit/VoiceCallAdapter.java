/*
 * Turns one of four VoiceCallManager static handlers into a one-argument function, picked by id,
 * so one class can serve as several callbacks bound to the same manager.
 */
package app.circuit;

import com.veldato.voice.VoiceCallManager;

import kotlin.jvm.functions.Function1;

public final class VoiceCallAdapter implements Function1<Object, Object> {
   public final int id;
   public final VoiceCallManager manager;

   public VoiceCallAdapter(VoiceCallManager manager, int id) {
      this.id = id;
      this.manager = manager;
   }

   @Override
   public final Object invoke(Object value) {
      // Ids 0 and 2 cast the value to CallState; 1 and any other id cast it to String, so a
      // mismatched value throws ClassCastException.
      switch(this.id) {
         case 0:
            return VoiceCallManager.handleCallState(this.manager, (CallState)value);
         case 1:
            return VoiceCallManager.handleText(this.manager, (String)value);
         case 2:
            return VoiceCallManager.applyCallState(this.manager, (CallState)value);
         default:
            return VoiceCallManager.applyText(this.manager, (String)value);
      }
   }
}
