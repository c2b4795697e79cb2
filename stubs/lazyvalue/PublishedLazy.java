package lazyvalue;

import functions.NoArgFunction;

/** Stand-in for Kotlin's publication lazy: racing first reads may each run the initializer; the first result stays. */
public final class PublishedLazy implements LazyValue {
    public NoArgFunction initializer;
    public volatile Object value;

    @Override
    public Object getValue() {
        Object current = value;
        if (current != Unset.INSTANCE) {
            return current;
        }
        Object made = initializer.invoke();
        synchronized (this) {
            if (value == Unset.INSTANCE) {
                value = made;
            }
            return value;
        }
    }
}
