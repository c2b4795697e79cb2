/*
 * Value wrapper for a run's string id. Two instances are equal exactly when their value strings
 * are equal, and hashCode follows value, so equal ids behave alike as map keys.
 */
package app.stresstest;

public final class StressRunId {

    public final String value;

    public StressRunId(String value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof StressRunId) {
                StressRunId runId = (StressRunId) other;
                // A null value makes equals and hashCode throw NullPointerException.
                if (value.equals(runId.value)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return value.hashCode();
    }

    @Override
    public final String toString() {
        return androidx.camera.camera2.internal.d_2.o("StressRunId(id=", value, ")");
    }
}
