/*
 * Base for trackers that hold one last-known value and pass changes to registered listeners
 * through an executor; subclasses supply readState, startTracking and stopTracking.
 */
package constraints;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.List;

import app.work.WotsPlusKeyGenerator;

import exec.QueuedExecutor;

public abstract class ConstraintTracker {
    /**
     * Starts null, so the first updateState call always stores its value and notifies.
     */
    public Object lastValue;
    public final WotsPlusKeyGenerator taskExecutor;
    public final Context appContext;
    /**
     * Guards lastValue and the listener copy taken in updateState.
     */
    public final Object stateLock;
    public final LinkedHashSet listeners;

    public ConstraintTracker(Context context, WotsPlusKeyGenerator taskExecutor) {
        super();
        this.taskExecutor = taskExecutor;
        Context applicationContext = context.getApplicationContext();
        applicationContext.getClass();
        this.appContext = applicationContext;
        this.stateLock = new Object();
        this.listeners = new LinkedHashSet();
    }

    public abstract Object readState();

    // Stores the new value and notifies a copy of the listeners on the executor, only when it changed.
    public final void updateState(Object newValue) {
        Object stateLock = this.stateLock;
        synchronized (stateLock) {
            Object current = this.lastValue;
            // Equality decides: two successive Boolean.TRUE updates notify once, and the second is
            // dropped.
            if (current == null || !current.equals(newValue)) {
                this.lastValue = newValue;
                // Copied under the lock so the queued task sees a fixed list even if listeners
                // changes afterwards.
                List snapshot = kotlin.collections.CollectionsKt.toList(this.listeners);
                ((QueuedExecutor) this.taskExecutor.third).execute(new ReconnectRunnable(snapshot, 0, this));
                return;
            }

            return;
        }
    }

    public abstract void startTracking();

    public abstract void stopTracking();
}
