package lazyvalue;

import functions.NoArgFunction;

/** Stand-in for Kotlin's synchronized lazy: the initializer runs once, under a lock. */
public final class LockedLazy implements LazyValue {
    private NoArgFunction initializer;
    private Object value = Unset.INSTANCE;

    public LockedLazy(NoArgFunction initializer) {
        this.initializer = initializer;
    }

    @Override
    public synchronized Object getValue() {
        if (value == Unset.INSTANCE) {
            value = initializer.invoke();
            initializer = null;
        }
        return value;
    }
}
