/*
 * Signs a swap transaction as a suspend lambda. invoke makes a fresh copy bound to the given
 * continuation and runs its body. The body passes the order's transaction and the stored bytes to
 * the activity's jupiterService.signTransaction and returns that call's result unchanged.
 */
package app.tasks;

import com.veldato.SwapActivity;
import com.veldato.services.JupiterService;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class SignTransactionCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final SwapActivity activity;
    public final JupiterService.JupiterOrder order;
    public final byte[] transactionBytes;

    public SignTransactionCoroutine(SwapActivity swapActivity, JupiterService.JupiterOrder jupiterOrder, byte[] bytes, Continuation continuation) {
        super(2, continuation);
        this.activity = swapActivity;
        this.order = jupiterOrder;
        this.transactionBytes = bytes;
    }

    @Override
    public final Continuation create(Object object, Continuation continuation) {
        return new SignTransactionCoroutine(this.activity, this.order, this.transactionBytes, continuation);
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        // create ignores the scope argument; only the continuation is carried into the copy.
        return ((SignTransactionCoroutine)this.create((CoroutineScope)object, (Continuation)object2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object object) {
        // A failed result handed to this step is rethrown here, before signing starts.
        ResultKt.throwOnFailure(object);
        return this.activity.jupiterService.signTransaction(this.order.getTransaction(), this.transactionBytes);
    }
}
