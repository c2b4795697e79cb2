/*
 * Holds the resumption state for VoiceCallManager.answerCall_eH_QyT8. L$0 keeps a session and
 * label keeps the step reached, and invokeSuspend re-enters that method with this object instead
 * of real arguments.
 */
package app.circuit;

import com.veldato.voice.VoiceCallManager;
import com.veldato.voice.VoiceCallSession;

import t9.j_2;
import x9.d_2;
import y9.a_2;
import z9.c_2;

public final class AnswerCallContinuation extends c_2 {
   public VoiceCallSession L$0;
   public Object result;
   public int label;
   public final VoiceCallManager this$0;

   public AnswerCallContinuation(VoiceCallManager manager, d_2 completion) {
      super(completion);
      this.this$0 = manager;
   }

   @Override
   public final Object invokeSuspend(Object $result) {
      this.result = $result;
      // Setting the top bit flags the call as a resumption, so the suspending method reuses this
      // object and its saved label.
      this.label |= Integer.MIN_VALUE;
      Object value = this.this$0.answerCall_eH_QyT8(null, null, null, null, null, null, null, this);
      // The suspended marker is passed up unchanged; any finished value is wrapped in j_2.
      return value == a_2.COROUTINE_SUSPENDED ? value : new j_2(value);
   }
}
