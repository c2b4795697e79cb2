/*
 * Collects a run's events and keeps running totals. record appends every event to a concurrent
 * queue and updates atomic counters according to the event's type and status. snapshot copies the
 * counters into a StressSummary. The concurrent queue and atomic counters let record be called
 * from several threads at once.
 */
package app.stresstest;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public final class StressStats {

    public final ConcurrentLinkedQueue events = new ConcurrentLinkedQueue();
    public final AtomicInteger sentCount = new AtomicInteger(0);
    public final AtomicInteger deliveredCount = new AtomicInteger(0);
    public final AtomicInteger failedCount = new AtomicInteger(0);
    public final AtomicInteger inFlightCount = new AtomicInteger(0);

    public final void record(RunEvent event) {
        this.events.add(event);
        // A new attempt counts as both sent and in flight. For example, three attempts, then one
        // successful DELIVERED and one unsuccessful FAILED, leave sent 3, delivered 1, failed 1
        // and in flight 1.
        if (event instanceof MessageRecord) {
            this.sentCount.incrementAndGet();
            this.inFlightCount.incrementAndGet();
        } else if (event instanceof MessageStatusEvent) {
            MessageStatusEvent statusEvent = (MessageStatusEvent) event;
            boolean successful = statusEvent.successful;
            // Statuses match by exact string. Unknown statuses, or a status whose successful flag
            // doesn't fit its case, change no counter. A null status throws NullPointerException.
            switch (statusEvent.status) {
                case "FAILED":
                    if (!successful) {
                        this.failedCount.incrementAndGet();
                        this.inFlightCount.decrementAndGet();
                    }
                    break;
                // A successful send or delivery both count as delivered.
                case "MESSAGE_SENT":
                case "DELIVERED":
                    if (successful) {
                        this.deliveredCount.incrementAndGet();
                        this.inFlightCount.decrementAndGet();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public final StressSummary snapshot() {
        // The counters are read one after another, so a record call running in between can leave
        // the numbers slightly out of step with each other.
        return new StressSummary(this.sentCount.get(), this.deliveredCount.get(), this.failedCount.get(), this.inFlightCount.get(), this.events.size());
    }
}
