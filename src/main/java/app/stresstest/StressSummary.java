/*
 * Immutable snapshot of a run's counts with value equality: equals and hashCode both use all five
 * fields.
 */
package app.stresstest;

import formatting.StringFormatter;

public final class StressSummary {

    public final int totalSent;
    public final int totalDelivered;
    public final int totalFailed;
    /**
     * Kept as its own count, as StressStats tracked it at snapshot time; it is not recomputed from
     * the other totals here.
     */
    public final int inFlight;
    /**
     * Size of the event queue. It includes events that touched no counter, such as run start and
     * end.
     */
    public final int eventCount;

    public StressSummary(int totalSent, int totalDelivered, int totalFailed, int inFlight, int eventCount) {
        this.totalSent = totalSent;
        this.totalDelivered = totalDelivered;
        this.totalFailed = totalFailed;
        this.inFlight = inFlight;
        this.eventCount = eventCount;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof StressSummary)) return false;
        StressSummary summary = (StressSummary) other;
        if (totalSent != summary.totalSent) return false;
        if (totalDelivered != summary.totalDelivered) return false;
        if (totalFailed != summary.totalFailed) return false;
        if (inFlight != summary.inFlight) return false;
        return eventCount == summary.eventCount;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order through StringFormatter.combineInt with 31.
        // eventCount is added last without folding, so two summaries differing only by 1 in
        // eventCount differ by 1 in hash.
        int result = Integer.hashCode(totalSent) * 31;
        int combined = StringFormatter.combineInt(totalDelivered, result, 31);
        int combined1 = StringFormatter.combineInt(totalFailed, combined, 31);
        int combined2 = StringFormatter.combineInt(inFlight, combined1, 31);
        return Integer.hashCode(eventCount) + combined2;
    }

    @Override
    public final String toString() {
        return androidx.camera.camera2.internal.d_2.s(androidx.camera.camera2.internal.d_2.u(totalSent, totalDelivered, "Summary(totalSent=",
                ", totalDelivered=", ", totalFailed=").append(totalFailed).append(", inFlight=").append(inFlight).append(", eventCount="),
                eventCount, ")");
    }
}
