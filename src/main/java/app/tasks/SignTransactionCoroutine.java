package app.tasks;

import com.veldato.SwapActivity;
import com.veldato.services.JupiterService;

/**
 * Signs the order's transaction with the given bytes off the caller's frame. The signed result
 * becomes the coroutine's result.
 */
public final class SignTransactionCoroutine extends z9.i_2 implements ga.p_2 {
    public final SwapActivity activity;
    public final JupiterService.JupiterOrder order;
    public final byte[] transactionBytes;

    public SignTransactionCoroutine(SwapActivity swapActivity, JupiterService.JupiterOrder jupiterOrder, byte[] bytes, x9.d_2 continuation) {
        super(2, continuation);
        this.activity = swapActivity;
        this.order = jupiterOrder;
        this.transactionBytes = bytes;
    }

    @Override
    public final x9.d_2 create(Object object, x9.d_2 continuation) {
        // Each start gets a fresh copy with the same activity, order and bytes, so one instance
        // can be launched more than once.
        return new SignTransactionCoroutine(this.activity, this.order, this.transactionBytes, continuation);
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        return ((SignTransactionCoroutine)this.create((qa.y_2)object, (x9.d_2)object2)).invokeSuspend(t9.o_2.a);
    }

    @Override
    public final Object invokeSuspend(Object object) {
        a.a_2.U(object);
        return this.activity.jupiterService.signTransaction(this.order.getTransaction(), this.transactionBytes);
    }
}
