/*
 * Resumption state for VoiceCallSession.answerIncomingCall: two byte arrays survive a suspension
 * in L$0 and L$1, and invokeSuspend re-enters the method with null arguments and this object.
 */
package app.circuit;

import com.veldato.voice.VoiceCallSession;

import x9.d_2;
import z9.c_2;

public final class AnswerIncomingContinuation extends c_2 {
   public byte[] L$0;
   public byte[] L$1;
   public Object result;
   public int label;
   public final VoiceCallSession this$0;

   public AnswerIncomingContinuation(VoiceCallSession session, d_2 completion) {
      super(completion);
      this.this$0 = session;
   }

   @Override
   public final Object invokeSuspend(Object $result) {
      this.result = $result;
      this.label |= Integer.MIN_VALUE;
      return this.this$0.answerIncomingCall(null, null, this);
   }
}
