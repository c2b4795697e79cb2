/*
 * Adapts a session's byte handlers to a one-argument function: kind 0 sends the input to
 * handleSignalBytes, and any other kind sends it to handleAnswerBytes.
 */
package app.circuit;

import com.veldato.voice.VoiceCallSession;

import kotlin.jvm.functions.Function1;

public final class SessionByteHandler implements Function1<Object, Object> {
   public final int kind;
   public final VoiceCallSession session;

   public SessionByteHandler(VoiceCallSession session, int kind) {
      this.kind = kind;
      this.session = session;
   }

   @Override
   public final Object invoke(Object input) {
      // The input must be a byte array; anything else throws ClassCastException.
      byte[] bytes = (byte[])input;
      switch (this.kind) {
         case 0:
            return VoiceCallSession.handleSignalBytes(this.session, bytes);
         default:
            return VoiceCallSession.handleAnswerBytes(this.session, bytes);
      }
   }
}
