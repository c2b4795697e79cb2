/*
 * A two-argument suspend lambda for SwapActivity that comes in two kinds. create copies the kind
 * into a new instance, and invoke builds that instance and runs its body once. Kind 0 chooses the
 * available wallet with the greatest lastUsedAt and makes it both the source and destination
 * wallet. It then loads that wallet's balance and refreshes the display. Kind 1 only refreshes the
 * display. Neither body suspends, so each call runs to completion inside invoke.
 */
package app.tasks;

import com.veldato.SwapActivity;
import com.veldato.database.entities.Wallet;

import java.util.Iterator;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class SwapWalletSelectionCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int kind;
    public final SwapActivity activity;

    public SwapWalletSelectionCoroutine(SwapActivity swapActivity, Continuation continuation, int i) {
        super(2, continuation);
        this.kind = i;
        this.activity = swapActivity;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        int i = kind;
        // The new instance keeps this instance's kind and activity and takes only the fresh
        // continuation; any kind other than 0 becomes 1.
        switch (i) {
            case 0:  {
                return new SwapWalletSelectionCoroutine(activity, continuation, 0);
            }
            default: {
                return new SwapWalletSelectionCoroutine(activity, continuation, 1);
            }
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = kind;
        switch (i) {
            case 0:  {
                // invoke discards the body's return value and returns Unit itself, which works
                // only because neither body suspends.
                SwapWalletSelectionCoroutine coroutine = (SwapWalletSelectionCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
                Unit returnValue = Unit.INSTANCE;
                coroutine.invokeSuspend(returnValue);
                return returnValue;
            }
            default: {
                SwapWalletSelectionCoroutine coroutine = (SwapWalletSelectionCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
                Unit returnValue = Unit.INSTANCE;
                coroutine.invokeSuspend(returnValue);
                return returnValue;
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (kind) {
            case 0:  {
                // throwOnFailure rethrows if the value passed in is a failure result, so nothing
                // below runs in that case.
                ResultKt.throwOnFailure(obj);
                SwapActivity swapActivity = activity;
                // With no wallets, the wallet fields are left unchanged, but the display is still
                // refreshed below.
                if (!swapActivity.availableWallets.isEmpty()) {
                    // Pick the most recently used wallet
                    Iterator iterator = swapActivity.availableWallets.iterator();
                    Object latest;
                    if (!iterator.hasNext()) {
                        latest = null;
                    } else {
                        latest = iterator.next();
                        if (iterator.hasNext()) {
                            long lastUsedAt = ((Wallet) latest).getLastUsedAt();
                            do {
                                Object candidate = iterator.next();
                                long candidateLastUsedAt = ((Wallet) candidate).getLastUsedAt();
                                // The strict comparison keeps the earlier wallet on a tie: for
                                // lastUsedAt values 5, 9, 9, the second wallet is chosen.
                                if (lastUsedAt < candidateLastUsedAt) {
                                    latest = candidate;
                                    lastUsedAt = candidateLastUsedAt;
                                }
                            } while (iterator.hasNext());
                        }
                    }
                    Wallet wallet = (Wallet) latest;
                    if (wallet != null) {
                        // The same wallet becomes both the from and to side, and its balance is
                        // loaded before the display refresh.
                        swapActivity.fromWallet = wallet;
                        swapActivity.toWallet = wallet;
                        swapActivity.loadBalanceForWallet(wallet);
                    }
                }
                swapActivity.updateDisplay();
                return Unit.INSTANCE;
            }
            default: {
                ResultKt.throwOnFailure(obj);
                SwapActivity swapActivity2 = activity;
                swapActivity2.updateDisplay();
                return Unit.INSTANCE;
            }
        }
    }
}
