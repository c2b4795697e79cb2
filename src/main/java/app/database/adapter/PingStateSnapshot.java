/*
 * Immutable pair of two ints with value equality. Two snapshots are equal exactly when both state
 * and attemptCount match, and hashCode combines the same two fields, so equal objects hash alike.
 */
package app.database.adapter;

/**
 * (state, attemptCount) snapshot of a ping row.
 */
public final class PingStateSnapshot {
    public final int state;
    public final int attemptCount;

    public PingStateSnapshot(int state, int attemptCount) {
        this.state = state;
        this.attemptCount = attemptCount;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // A null argument fails this instanceof test, so equals(null) returns false.
        if (!(other instanceof PingStateSnapshot)) return false;
        PingStateSnapshot that = (PingStateSnapshot) other;
        if (this.state != that.state) return false;
        return this.attemptCount == that.attemptCount;
    }

    @Override
    public int hashCode() {
        // For example, state 2 and attemptCount 3 give 2 * 31 + 3 = 65.
        int result = Integer.hashCode(this.state);
        result = result * 31 + Integer.hashCode(this.attemptCount);
        return result;
    }

    @Override
    public String toString() {
        return "PingStateSnapshot(state=" + this.state + ", attemptCount=" + this.attemptCount + ")";
    }
}
