/*
 * Counts active holders of the activity behind a gate: tryAcquire adds a holder only while
 * blockGate is not closed, and release removes one. Both methods lock on this object, so the gate
 * check and the count change happen as one step relative to each other. Every successful
 * tryAcquire needs one matching release.
 */
package blocking;

import androidx.activity.b0_2;

import blocking.state.BlockGate;
import blocking.state.UnblockCounter;

public final class ActivityBlocker {
    public final UnblockCounter blockCounter;
    public final BlockGate blockGate;
    public final b0_2 componentActivity;

    public ActivityBlocker(b0_2 componentActivity) {
        this.componentActivity = componentActivity;
        this.blockCounter = new UnblockCounter();
        this.blockGate = new BlockGate();
    }

    /**
     * Returns false and leaves the count untouched when the gate is closed.
     */
    public final boolean tryAcquire() {
        synchronized (this) {
            if (!this.blockGate.isClosed()) {
                UnblockCounter hunk = this.blockCounter;
                hunk.getClass();
                UnblockCounter.updater.incrementAndGet(hunk);
                return true;
            }
            return false;
        }
    }

    public final void release() {
        synchronized (this) {
            UnblockCounter hunk = this.blockCounter;
            hunk.getClass();
            UnblockCounter.updater.decrementAndGet(hunk);
            // Checked after the decrement, so releasing at a count of 0 leaves -1 and then throws.
            if (this.blockCounter.get() < 0) {
                throw new IllegalStateException("Unbalanced call to unblock() detected.");
            }
        }
    }
}
