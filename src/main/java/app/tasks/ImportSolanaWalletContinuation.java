/*
 * Holds the resume state for the suspending importSolanaWallet call on ImportWalletActivity.
 * invokeSuspend records the resumed value and re-enters that method with this continuation.
 */
package app.tasks;

import com.veldato.ImportWalletActivity;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ImportSolanaWalletContinuation extends ContinuationImpl {
    public int label;
    public final ImportWalletActivity activity;
    public boolean flag;
    public long timestamp;
    public Object result;
    public int resultMask;

    public ImportSolanaWalletContinuation(ImportWalletActivity wallet, Continuation completion) {
        super(completion);
        activity = wallet;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the top bit of resultMask before re-entering lets the suspending method see that
        // it is being resumed with this continuation, rather than called fresh. The null arguments
        // are passed on that resumed call.
        this.resultMask |= Integer.MIN_VALUE;
        ImportWalletActivity wallet = activity;
        return wallet.importSolanaWallet(null, null, this);
    }
}
