/*
 * Continuation frame for NLx402ReplayProtection.recordSignature. It keeps a state label, the
 * resumed result, a signature string slot and the owning object. On resume it calls back into
 * recordSignature with null for the five object arguments, 0 for the long, and itself as the
 * frame.
 */
package app.security;

import com.veldato.crypto.NLx402ReplayProtection;

import coroutines.ContinuationBase;

public final class RecordSignatureContinuation extends ContinuationBase {
    public String signature;
    public int label;
    public Object result;
    public final NLx402ReplayProtection replayProtection;

    public RecordSignatureContinuation(NLx402ReplayProtection nLx402ReplayProtection, x9.d_2 continuation) {
        super(continuation);
        this.replayProtection = nLx402ReplayProtection;
    }

    // Stores the result, flags the resume and re-enters the suspending call.
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.replayProtection.recordSignature(null, null, null, null, null, 0L, this);
    }
}
