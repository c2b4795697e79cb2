/*
 * Task that finishes an answered voice call, in two variants chosen by mode. Both variants cancel
 * the two stored jobs and then pass the caller id and public key to
 * VoiceCallActivity.activeInstance, if one is set. Mode 0 then clears ChatActivity's
 * isInitiatingCall. Mode 1 clears MainActivity's isCallMode and isInitiatingCall. create copies
 * every field into a new instance bound to the given completion, and invoke builds such a copy and
 * runs its body directly.
 */
package app.tasks;

import com.veldato.BaseActivity;
import com.veldato.ChatActivity;
import com.veldato.MainActivity;
import com.veldato.VoiceCallActivity;

public final class VoiceCallAnswerTask extends z9.i_2 implements kotlin.jvm.functions.Function2<Object, Object, Object> {
   public final int mode;
   public final long callId;
   public final String callerId;
   public final kotlinx.coroutines.Job shouldShowCallLoadingOverlay;
   public final kotlinx.coroutines.Job shouldStartActualCall;
   public final byte[] publicKey;
   public final BaseActivity activity;

   public VoiceCallAnswerTask(long callId, String callerId, kotlinx.coroutines.Job shouldShowCallLoadingOverlay, kotlinx.coroutines.Job shouldStartActualCall, byte[] publicKey, BaseActivity activity, x9.d_2 completion, int mode) {
      super(2, completion);
      this.mode = mode;
      this.callId = callId;
      this.callerId = callerId;
      this.shouldShowCallLoadingOverlay = shouldShowCallLoadingOverlay;
      this.shouldStartActualCall = shouldStartActualCall;
      this.publicKey = publicKey;
      this.activity = activity;
   }

   @Override
   public final x9.d_2 create(Object value, x9.d_2 completion) {
      switch (this.mode) {
         case 0:
            return new VoiceCallAnswerTask(
               this.callId, this.callerId, this.shouldShowCallLoadingOverlay, this.shouldStartActualCall, this.publicKey, this.activity, completion, 0
            );
         default:
            return new VoiceCallAnswerTask(
               this.callId, this.callerId, this.shouldShowCallLoadingOverlay, this.shouldStartActualCall, this.publicKey, this.activity, completion, 1
            );
      }
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      switch (this.mode) {
         case 0: {
            // The body runs on the new copy, not on this instance, and Unit is returned no matter
            // what invokeSuspend returns.
            VoiceCallAnswerTask task = (VoiceCallAnswerTask) this.create(scope, (x9.d_2) completion);
            Object unit = kotlin.Unit.INSTANCE;
            task.invokeSuspend(unit);
            return unit;
         }
         default: {
            VoiceCallAnswerTask task = (VoiceCallAnswerTask) this.create(scope, (x9.d_2) completion);
            Object unit = kotlin.Unit.INSTANCE;
            task.invokeSuspend(unit);
            return unit;
         }
      }
   }

   @Override
   public final Object invokeSuspend(Object result) {
      switch (this.mode) {
         // Mode 0 requires activity to be a ChatActivity; any other type fails the cast only after
         // the jobs are cancelled and the call screen has been told.
         case 0: {
            a.a_2.U(result);
            System.currentTimeMillis();
            // Cancelling with a null cause uses the default cancellation exception, and cancelling
            // a job that has already finished has no effect.
            this.shouldShowCallLoadingOverlay.cancel((java.util.concurrent.CancellationException) null);
            this.shouldStartActualCall.cancel((java.util.concurrent.CancellationException) null);
            VoiceCallActivity callActivity = VoiceCallActivity.activeInstance;
            // When no call screen is open, the answer is not delivered anywhere, but the flags
            // below are still cleared.
            if (callActivity != null) {
               callActivity.handleCallAnswered(this.callerId, this.publicKey);
            }

            ((ChatActivity) this.activity).isInitiatingCall = false;
            return kotlin.Unit.INSTANCE;
         }
         default: {
            a.a_2.U(result);
            System.currentTimeMillis();
            this.shouldShowCallLoadingOverlay.cancel((java.util.concurrent.CancellationException) null);
            this.shouldStartActualCall.cancel((java.util.concurrent.CancellationException) null);
            VoiceCallActivity callActivity = VoiceCallActivity.activeInstance;
            if (callActivity != null) {
               callActivity.handleCallAnswered(this.callerId, this.publicKey);
            }

            // Mode 1 requires a MainActivity, and both of its flags are reset only after the call
            // screen has been notified.
            MainActivity mainActivity = (MainActivity) this.activity;
            mainActivity.isCallMode = false;
            mainActivity.isInitiatingCall = false;
            return kotlin.Unit.INSTANCE;
         }
      }
   }
}
