package constraints;

import androidx.work.impl.constraints.ConstraintListener;

import java.util.List;

/**
 * Stand-in for WorkManager's "tell the listeners" task (kind 0): each listener gets the tracker's
 * current value.
 */
public final class ReconnectRunnable implements Runnable {
    private final List<?> listeners;
    private final ConstraintTracker tracker;

    public ReconnectRunnable(List<?> listeners, int kind, ConstraintTracker tracker) {
        this.listeners = listeners;
        this.tracker = tracker;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        for (Object listener : listeners) {
            ((ConstraintListener<Object>) listener).onConstraintChanged(tracker.lastValue);
        }
    }
}
