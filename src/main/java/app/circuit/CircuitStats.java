/*
 * Per-circuit frame and event counters held in atomics, so they can be updated from several
 * threads without a lock.
 */
package app.circuit;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/** Frame counters of one circuit during a call. */
public final class CircuitStats {
    public final AtomicLong framesReceived = new AtomicLong(0L);
    public final AtomicLong lateFrames = new AtomicLong(0L);
    public final AtomicLong framesSent = new AtomicLong(0L);
    public final AtomicLong plcFrames = new AtomicLong(0L);
    public final AtomicLong framesDelivered = new AtomicLong(0L);
    /**
     * Incremented in CircuitHealth.triggerCooldown each time this circuit is rested.
     */
    public final AtomicInteger cooldownEvents = new AtomicInteger(0);
    public final AtomicInteger burstLossEvents = new AtomicInteger(0);
}
