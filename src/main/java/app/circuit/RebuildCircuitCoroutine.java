/*
 * Rebuilds one voice circuit of a session through RustBridge for a given index and epoch, then
 * updates that circuit's entry in the session's circuitScheduler. On success the rebuild flag is
 * cleared and the circuit's failure count and backoff are reset. On a false result or any
 * exception the failure is logged and passed to onRebuildFailed.
 */
package app.circuit;

import android.util.Log;

import com.veldato.crypto.RustBridge;
import com.veldato.voice.VoiceCallSession;

import a.a_2;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import x9.d_2;
import z9.i_2;

public final class RebuildCircuitCoroutine extends i_2 implements Function2<Object, Object, Object> {
   public final VoiceCallSession session;
   public final int circuitIndex;
   public final int epoch;

   public RebuildCircuitCoroutine(VoiceCallSession session, int circuitIndex, int epoch, d_2 completion) {
      super(2, completion);
      this.session = session;
      this.circuitIndex = circuitIndex;
      this.epoch = epoch;
   }

   /**
    * Returns a fresh copy bound to the same session, index and epoch, so each launch runs with its
    * own completion.
    */
   @Override
   public final d_2 create(Object value, d_2 completion) {
      return new RebuildCircuitCoroutine(this.session, this.circuitIndex, this.epoch, completion);
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      return ((RebuildCircuitCoroutine)this.create(p1, (d_2)p2)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object $result) {
      a_2.U($result);

      try {
         boolean success = RustBridge.INSTANCE.rebuildVoiceCircuit(this.session.callId, this.circuitIndex, this.epoch);
         if (success) {
            // Only the success path clears rebuildInProgress in this method; the failure paths do
            // not touch it here.
            this.session.circuitScheduler.rebuildInProgress = false;
            CircuitHealth health = this.session.circuitScheduler.circuits[this.circuitIndex];
            health.rebuildFailures = 0;
            health.rebuildBackoffMs = 10000L;
         } else {
            Log.e("VoiceCallSession", "Circuit " + this.circuitIndex + " rebuild FAILED (epoch=" + this.epoch + ")");
            this.session.circuitScheduler.onRebuildFailed(this.circuitIndex);
         }
      } catch (Exception e) {
         Log.e("VoiceCallSession", "Exception during circuit rebuild: " + e.getMessage(), e);
         this.session.circuitScheduler.onRebuildFailed(this.circuitIndex);
      }

      return Unit.INSTANCE;
   }
}
