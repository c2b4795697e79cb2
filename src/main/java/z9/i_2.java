package z9;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

/**
 * Kotlin's SuspendLambda under its renamed name: a coroutine body with its arity, whose create
 * takes the renamed Continuation (x9.d_2).
 */
public abstract class i_2 extends kotlin.coroutines.jvm.internal.SuspendLambda implements x9.d_2<Object> {
    protected i_2(int arity, x9.d_2 completion) {
        super(arity, completion);
    }

    public abstract x9.d_2 create(Object value, x9.d_2 completion);

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Continuation create(Object value, Continuation completion) {
        if (completion instanceof x9.d_2) return create(value, (x9.d_2) completion);
        Continuation<Object> outer = (Continuation<Object>) completion;
        return create(value, new x9.d_2<Object>() {
            @Override
            public CoroutineContext getContext() {
                return outer.getContext();
            }

            @Override
            public void resumeWith(Object result) {
                outer.resumeWith(result);
            }
        });
    }
}
