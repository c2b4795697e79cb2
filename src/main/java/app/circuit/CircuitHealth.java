package app.circuit;

/** What the scheduler knows of one circuit: failures, loss averages, cooldown and quarantine. */
public final class CircuitHealth {
    /** How long a circuit rests after a cooldown is triggered (ms). */
    private static final long COOLDOWN_MS = 5_000L;

    public int sendFailures;
    public int cleanWindowsCount;
    public int badDeliveryWindows;
    public int badWindowsCount;
    public int rebuildFailures;
    public int rebuildEpoch;
    public long cooldownUntil;
    public long totalFramesSent;
    public long peerFramesReceived;
    public long quarantineUntil;
    public long rebuildBackoffMs;
    public long successCount;
    public double lateFramePercent;
    public double missingFramePercent;
    public double plcPercent;
    public double rampUpWeight;
    public double lateEma;
    public double missingEma;
    public double plcEma;
    public CooldownReason lastCooldownReason;
    public boolean isRebuildCandidate;

    /** Lower is better: the loss averages, with missing and concealed frames weighing double, and less traffic weight. */
    public double healthScore() {
        return lateEma + 2.0 * missingEma + 2.0 * plcEma + (1.0 - rampUpWeight) * 50.0;
    }

    /** Share of the frames sent here that the peer received, or null before any were sent. */
    public Double deliveryRate() {
        if (totalFramesSent <= 0L) return null;
        return Math.min(1.0, (double) peerFramesReceived / totalFramesSent);
    }

    public void triggerCooldown(CallQualityTelemetry host, int index, CooldownReason reason) {
        cooldownUntil = System.currentTimeMillis() + COOLDOWN_MS;
        lastCooldownReason = reason;
        host.recordCooldown(index);
        host.circuit(index).cooldownEvents.incrementAndGet();
    }
}
