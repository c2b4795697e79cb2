package lazyvalue;

import functions.NoArgFunction;

/** Stand-in for Kotlin's unsynchronized lazy (the renamer gave it a misleading name). */
public final class ContactClickListener implements LazyValue {
    public NoArgFunction initializer;
    public Object value;

    @Override
    public Object getValue() {
        if (value == Unset.INSTANCE) {
            value = initializer.invoke();
        }
        return value;
    }
}
