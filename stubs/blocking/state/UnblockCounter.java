package blocking.state;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

/**
 * Stand-in for the counter of open blocks in Room's close barrier: an int changed atomically
 * through a field updater.
 */
public final class UnblockCounter {
    public static final AtomicIntegerFieldUpdater<UnblockCounter> updater =
            AtomicIntegerFieldUpdater.newUpdater(UnblockCounter.class, "value");

    private volatile int value;

    public int get() {
        return value;
    }
}
