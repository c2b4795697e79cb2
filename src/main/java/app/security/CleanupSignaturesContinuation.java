/*
 * Continuation frame for NLx402ReplayProtection.cleanupOldSignatures. It keeps a state label, the
 * resumed result and the owning replay-protection object. On resume it calls back into that
 * method, passing null, null and 0 for the other arguments and itself as the frame.
 */
package app.security;

import com.veldato.crypto.NLx402ReplayProtection;

import coroutines.ContinuationBase;

public final class CleanupSignaturesContinuation extends ContinuationBase {
    public int label;
    public Object result;
    public final NLx402ReplayProtection replayProtection;

    public CleanupSignaturesContinuation(NLx402ReplayProtection nLx402ReplayProtection, x9.d_2 continuation) {
        super(continuation);
        this.replayProtection = nLx402ReplayProtection;
    }

    // Stores the result, flags the resume and re-enters the suspending call.
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.replayProtection.cleanupOldSignatures(null, null, 0, this);
    }
}
