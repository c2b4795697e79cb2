package runtime;

import kotlin.jvm.functions.Function0;

/**
 * Stand-in for a Compose composition local: a value with a default made on first read.
 */
public final class LocalValue {
    private final Function0<?> defaultFactory;
    private Object value;
    private boolean made;

    public LocalValue(Function0<?> defaultFactory) {
        this.defaultFactory = defaultFactory;
    }

    public synchronized Object getCurrent() {
        if (!made) {
            value = defaultFactory.invoke();
            made = true;
        }
        return value;
    }
}
