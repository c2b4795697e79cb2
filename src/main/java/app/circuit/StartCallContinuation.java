/*
 * Resumption state for VoiceCallManager.startCall_tZkwj4A, holding a session in L$0 and the step
 * reached in label; invokeSuspend re-enters that method with null arguments and this object.
 */
package app.circuit;

import com.veldato.voice.VoiceCallManager;
import com.veldato.voice.VoiceCallSession;

import t9.j_2;
import x9.d_2;
import y9.a_2;
import z9.c_2;

public final class StartCallContinuation extends c_2 {
   public VoiceCallSession L$0;
   public Object result;
   public int label;
   public final VoiceCallManager manager;

   public StartCallContinuation(VoiceCallManager manager, d_2 completion) {
      super(completion);
      this.manager = manager;
   }

   @Override
   public final Object invokeSuspend(Object $result) {
      this.result = $result;
      this.label |= Integer.MIN_VALUE;
      Object value = this.manager.startCall_tZkwj4A(null, null, null, null, null, null, null, null, this);
      // The COROUTINE_SUSPENDED marker is passed up unchanged; any other value is wrapped in j_2.
      return value == a_2.COROUTINE_SUSPENDED ? value : new j_2(value);
   }
}
