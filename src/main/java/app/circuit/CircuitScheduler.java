package app.circuit;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function2;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Adaptive circuit scheduler.
 * <p>
 * Tracks per-circuit health from peer-reported metrics and local send-failure
 * signals, then provides:
 * <ul>
 *   <li>{@link #selectCircuit()} - the circuit to send on</li>
 *   <li>{@link #recordSendFailure(int)} - local failure tracking</li>
 * </ul>
 */
public final class CircuitScheduler {

    private static final String TAG = "CircuitScheduler";

    private static final int CIRCUIT_COUNT = 6;

    /** Send failures in a row that trigger a cooldown. */
    private static final int FAILURE_THRESHOLD = 3;

    // ── Startup phase detection ──────────────────────────────────────────────

    /** Creation time (ms); drives the startup phase. */
    public final long startedAt;

    // ── Rebuild escalation constants ─────────────────────────────────────

    /** Maximum backoff between rebuild attempts (ms). */
    private static final long REBUILD_BACKOFF_MAX_MS = 60_000L;

    // ── Scheduler state ──────────────────────────────────────────────────

    public final CircuitHealth[] circuits;

    /** Callback invoked with (circuit, rebuild epoch) to rebuild a circuit. */
    public Function2<Integer, Integer, ?> rebuildCallback;

    /** Re-entrant guard: prevents stacked rebuilds. Only one rebuild at a time. */
    public boolean rebuildInProgress;

    // ── Clean-window threshold for traffic ramp-up ────────────────────────

    private static final int CLEAN_WINDOWS_TO_RAMP_UP = 2;
    private static final double MISSING_FRAME_THRESHOLD_PERCENT = 2.0;
    private static final double PLC_THRESHOLD_PERCENT = 3.0;

    // ── Failover state ────────────────────────────────────────────────────

    /** Currently selected circuit. */
    public int activeCircuit;
    /** Time (ms) when the active circuit was last switched; 0 before the first selection. */
    public long switchedAt;
    /** Time (ms) of last tier refresh. */
    public long lastRefreshAt;
    private static final long REFRESH_INTERVAL_MS = 2_000L;

    // ── Tiered selection ──────────────────────────────────────────────────

    /** Current tier assignment. Mapping refreshed every 2 seconds. */
    public final LinkedHashMap<Integer, LinkLevel> tierByCircuit;

    /** Owner passed along when a cooldown is triggered. */
    public final CallQualityTelemetry host;

    public CircuitScheduler(CallQualityTelemetry host) {
        this.host = host;
        startedAt = System.currentTimeMillis();
        CircuitHealth[] healths = new CircuitHealth[CIRCUIT_COUNT];
        for (int i = 0; i < CIRCUIT_COUNT; i++) {
            CircuitHealth health = new CircuitHealth();
            health.sendFailures = 0;
            health.lateFramePercent = 0.0;
            health.missingFramePercent = 0.0;
            health.plcPercent = 0.0;
            health.cooldownUntil = 0L;
            health.totalFramesSent = 0L;
            health.peerFramesReceived = 0L;
            // Full weight at start. Quarantine and rebuild drop it to 0.0, and quarantine recovery
            // restarts it at 0.05.
            health.rampUpWeight = 1.0;
            health.cleanWindowsCount = 0;
            health.badDeliveryWindows = 0;
            health.lastCooldownReason = null;
            health.lateEma = 0.0;
            health.missingEma = 0.0;
            health.plcEma = 0.0;
            health.badWindowsCount = 0;
            health.quarantineUntil = 0L;
            health.isRebuildCandidate = false;
            health.rebuildFailures = 0;
            // Initial rebuild backoff. onRebuildFailed doubles it up to REBUILD_BACKOFF_MAX_MS,
            // and each quarantine lasts the current backoff.
            health.rebuildBackoffMs = 10_000L;
            health.rebuildEpoch = 0;
            healths[i] = health;
        }
        circuits = healths;
        tierByCircuit = new LinkedHashMap<>();
    }

    /**
     * Re-rank the circuits and reassign their tiers.
     */
    public final void refreshTiers() {
        List<Integer> sorted = new ArrayList<>();
        for (int i = 0; i < CIRCUIT_COUNT; i++) sorted.add(i);
        sorted.sort((a, b) -> Double.compare(circuits[a].healthScore(), circuits[b].healthScore()));

        // Cleared first so no tier from an earlier ranking survives. The puts below also set the
        // iteration order that pickBestCircuit uses to break ties.
        tierByCircuit.clear();
        // First 3 ranked circuits become L1ST
        for (Object i : CollectionsKt.take(sorted, 3)) {
            tierByCircuit.put(((Number) i).intValue(), LinkLevel.L1ST);
        }
        // Next 3 become L2ND
        for (Object i : CollectionsKt.take(CollectionsKt.drop(sorted, 3), 3)) {
            tierByCircuit.put(((Number) i).intValue(), LinkLevel.L2ND);
        }
        // Anything past the first 6 is LINACTIVE
        for (Object i : CollectionsKt.drop(sorted, 6)) {
            tierByCircuit.put(((Number) i).intValue(), LinkLevel.LINACTIVE);
        }

        List<Integer> lob = new ArrayList<>();
        for (Map.Entry<Integer, LinkLevel> entry : tierByCircuit.entrySet()) {
            if (entry.getValue() == LinkLevel.L1ST) lob.add(entry.getKey());
        }
        List<Integer> lobExp = new ArrayList<>();
        for (Map.Entry<Integer, LinkLevel> entry : tierByCircuit.entrySet()) {
            if (entry.getValue() == LinkLevel.L2ND) lobExp.add(entry.getKey());
        }
        List<Integer> inactive = new ArrayList<>();
        for (Map.Entry<Integer, LinkLevel> entry : tierByCircuit.entrySet()) {
            if (entry.getValue() == LinkLevel.LINACTIVE) inactive.add(entry.getKey());
        }

        // Tier summaries are built but not logged
        lob.toString();
        lobExp.toString();
        inactive.toString();
    }

    /**
     * Pick the circuit of a tier with the lowest health score among those
     * not in cooldown, or null if all are in cooldown.
     */
    public final Integer pickBestCircuit(LinkLevel tier) {
        long now = System.currentTimeMillis();
        List<Integer> inTier = new ArrayList<>();
        for (Map.Entry<Integer, LinkLevel> entry : tierByCircuit.entrySet()) {
            if (entry.getValue() == tier) inTier.add(entry.getKey());
        }
        // Exclude circuits in cooldown
        List<Integer> available = new ArrayList<>();
        for (Integer i : inTier) {
            // A cooldown that ends exactly now counts as over, matching the >= checks in
            // applyMetrics.
            if (circuits[i].cooldownUntil <= now) available.add(i);
        }
        // The first circuit is replaced only by one with a strictly lower score
        Integer best = null;
        double bestScore = 0.0;
        for (Integer i : available) {
            double score = circuits[i].healthScore();
            // On equal scores the circuit that refreshTiers placed earlier is kept.
            if (best == null || Double.compare(bestScore, score) > 0) {
                best = i;
                bestScore = score;
            }
        }
        return best;
    }

    /**
     * Startup phase derived from the time since the scheduler was created.
     */
    public final StartupPhase currentPhase() {
        long elapsed = System.currentTimeMillis() - startedAt;
        // From creation: under 3 s is ESTABLISHMENT, 3 to 15 s is WARMUP, 15 to 45 s is RELAXED,
        // and from 45 s on it is STRICT.
        if (elapsed < 3_000L)    return StartupPhase.ESTABLISHMENT;
        if (elapsed < 15_000L)   return StartupPhase.WARMUP;
        if (elapsed < 45_000L)   return StartupPhase.RELAXED;
        return StartupPhase.STRICT;
    }

    // ── Rebuild escalation helpers ───────────────────────────────────

    /**
     * Record a rebuild failure - increments this circuit's failure counter,
     * doubles its backoff up to the maximum, and RESETS the scheduler's
     * rebuildInProgress guard so other circuits can attempt rebuild.
     */
    public final void onRebuildFailed(int circuitIndex) {
        // Reset scheduler-level guard - other circuits can now rebuild
        rebuildInProgress = false;

        // No range check here. The index must be 0..5, or the array access throws after the guard
        // has already been cleared.
        CircuitHealth h = circuits[circuitIndex];
        h.rebuildFailures++;
        // Example: 10 s becomes 20 s, then 40 s, then 60 s, and stays at 60 s after that.
        h.rebuildBackoffMs = Math.min(h.rebuildBackoffMs * 2, REBUILD_BACKOFF_MAX_MS);

        Log.e("CircuitScheduler", "Circuit " + circuitIndex +
            " rebuild FAILED (" + h.rebuildFailures + " failures), backoff → " +
            (h.rebuildBackoffMs / 1000) + "s");

        // Reset rebuild decision immediately - allow re-evaluation
        h.isRebuildCandidate = false;
        // With the count at 0, three new bad windows are needed before applyMetrics quarantines
        // this circuit again.
        h.badWindowsCount = 0;
    }

    // ── Failover engine helpers ────────────────────────────────────────────

    /**
     * Record a local send failure for a circuit. Uses threshold-based logic instead
     * of single-shot cooldown to avoid reacting to transient send errors.
     */
    public final void recordSendFailure(int circuitIndex) {
        // Indices outside 0..5 are ignored without logging.
        if (circuitIndex < 0 || circuitIndex >= CIRCUIT_COUNT) return;
        CircuitHealth h = circuits[circuitIndex];
        h.sendFailures++;
        Log.w(TAG, "Circuit " + circuitIndex + " send failure (" +
            h.sendFailures + "/" + FAILURE_THRESHOLD + ")");

        // The third failure since the last reset triggers the cooldown.
        if (h.sendFailures >= FAILURE_THRESHOLD) {
            Log.e(TAG, "Circuit " + circuitIndex + " exceeded failure threshold - triggering cooldown");
            h.triggerCooldown(host, circuitIndex, CooldownReason.SEND_FAILURE);
            // Reset so the next cooldown again needs three failures.
            h.sendFailures = 0;
        }
    }

    /**
     * Select the circuit to send on.
     * <p>
     * Stays on the active circuit until it is in cooldown or reports too many late
     * or missing frames, then fails over to an L1ST circuit, then an L2ND circuit,
     * and otherwise to the next circuit index.
     *
     * @return the circuit index
     */
    public final int selectCircuit() {
        long now = System.currentTimeMillis();

        // switchedAt is 0 only before the first call. This call ranks and picks without the health
        // checks, and lastRefreshAt stays 0, so the next call refreshes the tiers again.
        if (switchedAt == 0L) {
            switchedAt = now;
            refreshTiers();
            Integer best = pickBestCircuit(LinkLevel.L1ST);
            // Falls back to circuit 0 when every L1ST circuit is cooling down, even if circuit 0
            // is cooling down too.
            activeCircuit = best != null ? best : 0;
            return activeCircuit;
        }

        if (now - lastRefreshAt >= REFRESH_INTERVAL_MS) {
            refreshTiers();
            lastRefreshAt = now;
        }

        CircuitHealth activeHealth = circuits[activeCircuit];
        boolean isInCooldown = activeHealth.cooldownUntil > now;
        // Fixed limits on the latest window, independent of startup phase and of the averages:
        // late above 12%, missing above 5%.
        boolean hasHighLate = activeHealth.lateFramePercent > 12.0;
        boolean hasHighMissing = activeHealth.missingFramePercent > 5.0;

        if (isInCooldown || hasHighLate || hasHighMissing) {
            String reason = isInCooldown ? "in cooldown" :
                           hasHighLate ? "high late% (" + String.format("%.1f", activeHealth.lateFramePercent) + "%)" :
                           hasHighMissing ? "high missing% (" + String.format("%.1f", activeHealth.missingFramePercent) + "%)" : "unknown";

            Integer next = pickBestCircuit(LinkLevel.L1ST);
            if (next == null) next = pickBestCircuit(LinkLevel.L2ND);
            // Last resort is the next index, wrapping from 5 to 0, chosen without checking its
            // cooldown.
            if (next == null) next = (activeCircuit + 1) % CIRCUIT_COUNT;

            // next unboxes to int here, so this is a value comparison. Staying on the same circuit
            // neither logs nor resets switchedAt.
            if (next != activeCircuit) {
                Log.w(TAG, "FAILOVER: circuit " + activeCircuit + " → " + next + " (reason: " + reason + ")");
                activeCircuit = next;
                switchedAt = now;
            }
        }

        return activeCircuit;
    }

    /**
     * Apply one window of peer-reported metrics per circuit: updates the averages,
     * triggers cooldowns, ramps traffic weight back up, and quarantines or rebuilds
     * circuits that stay bad.
     */
    public final void applyMetrics(LinkedHashMap<Integer, CircuitFeedback> metrics) {
        StartupPhase phase = currentPhase();
        for (Map.Entry<Integer, CircuitFeedback> entry : metrics.entrySet()) {
            int index = entry.getKey();
            CircuitFeedback feedback = entry.getValue();
            // Keys outside 0..5 are skipped.
            if (index < 0 || index >= CIRCUIT_COUNT) continue;

            CircuitHealth health = circuits[index];
            double late = feedback.latePercent;
            double plc = feedback.plcPercent;
            double missing = feedback.missingPercent;
            // Raw values and averages are stored before the phase and frame-count gates, so they
            // update even for windows that are not judged.
            health.lateFramePercent = late;
            health.missingFramePercent = missing;
            health.plcPercent = plc;
            long frames = health.peerFramesReceived = feedback.framesReceived;
            // Exponential moving averages, 0.2 weight on the newest window
            health.lateEma = health.lateEma * 0.8 + late * 0.2;
            health.missingEma = health.missingEma * 0.8 + missing * 0.2;
            health.plcEma = 0.8 * health.plcEma + plc * 0.2;

            // No judgement during the first phases or on too few frames
            if (phase == StartupPhase.ESTABLISHMENT || phase == StartupPhase.WARMUP) continue;
            // Fewer than 30 peer-received frames is too few to judge. This also skips ramp-up,
            // quarantine and rebuild for this circuit.
            if (frames < 30L) continue;

            double missingLimit;
            double plcLimit;
            if (phase == StartupPhase.RELAXED) {
                // RELAXED allows missing up to 15% and PLC up to 10%. STRICT below tightens both
                // to 5%.
                missingLimit = 15.0;
                plcLimit = 10.0;
            } else if (phase == StartupPhase.STRICT) {
                missingLimit = 5.0;
                plcLimit = 5.0;
            } else {
                continue;
            }

            CooldownReason reason = null;
            if (missing > missingLimit) {
                Log.w(TAG, "[" + phase + "] Circuit " + index + " missing%=" + String.format("%.1f", missing)
                    + "% > " + missingLimit + "% threshold");
                reason = CooldownReason.HIGH_MISSING;
            }
            // Checked after missing, so when both limits are exceeded the reason is HIGH_PLC.
            if (plc > plcLimit) {
                Log.w(TAG, "[" + phase + "] Circuit " + index + " PLC%=" + String.format("%.1f", plc)
                    + "% > " + plcLimit + "% threshold");
                reason = CooldownReason.HIGH_PLC;
            }

            // Delivery-rate check only when the loss rates looked fine
            if (reason == null) {
                Double delivery = health.deliveryRate();
                // A null rate skips this check and leaves badDeliveryWindows unchanged.
                if (delivery != null) {
                    // Example: a delivery of 0.88 passes in RELAXED but fails against 0.92 in
                    // STRICT.
                    double minDelivery = phase == StartupPhase.RELAXED ? 0.85 : 0.92;
                    if (delivery >= minDelivery) {
                        health.badDeliveryWindows = 0;
                    } else {
                        // The second bad-delivery window without a passing one between them
                        // triggers. A single bad window triggers only when PLC is above 3%.
                        boolean persistent = ++health.badDeliveryWindows >= 2;
                        boolean highPlc = health.plcPercent > PLC_THRESHOLD_PERCENT;
                        if (persistent || highPlc) {
                            double deliveryPercent = health.deliveryRate() * 100.0;
                            Log.w(TAG, "[" + phase + "] Circuit " + index + " delivery="
                                + String.format("%.1f", deliveryPercent)
                                + "% (persistent=" + persistent + ", plc=" + highPlc + ")");
                            reason = CooldownReason.DELIVERY_RATE;
                        }
                    }
                }
            }

            // Fires only when any earlier cooldown has expired, so a running cooldown is not
            // triggered again.
            if (reason != null && System.currentTimeMillis() >= health.cooldownUntil) {
                health.triggerCooldown(host, index, reason);
            }

            // Ramp the traffic weight back up after enough clean windows
            if (System.currentTimeMillis() >= health.cooldownUntil) {
                double weight = health.rampUpWeight;
                // Weights already at 1.0 are left alone, and cleanWindowsCount is not touched.
                if (weight < 1.0) {
                    if (health.missingFramePercent < MISSING_FRAME_THRESHOLD_PERCENT
                            && health.plcPercent < PLC_THRESHOLD_PERCENT
                            && health.lateFramePercent < 5.0) {
                        // cleanWindowsCount is not reset after a raise, so from the second clean
                        // window on every clean window multiplies by 1.5. From 0.05 this gives
                        // 0.075, then 0.1125, and so on, reaching the 1.0 cap on the ninth clean
                        // window. A weight of 0.0 stays 0.0 here.
                        if (++health.cleanWindowsCount >= CLEAN_WINDOWS_TO_RAMP_UP) {
                            double newWeight = weight * 1.5;
                            if (newWeight > 1.0) {
                                newWeight = 1.0;
                            }
                            health.rampUpWeight = newWeight;
                            String.format("%.0f%%", newWeight * 100);
                        }
                    } else {
                        // Any window over a limit restarts the clean-window count.
                        health.cleanWindowsCount = 0;
                    }
                }
            }

            // Count bad windows and quarantine a circuit that keeps failing
            StartupPhase latestPhase = currentPhase();
            if (latestPhase != StartupPhase.ESTABLISHMENT && latestPhase != StartupPhase.WARMUP) {
                // Gated on totalFramesSent, not on the peerFramesReceived count checked above.
                if (health.totalFramesSent >= 30L) {
                    double plcNow = health.plcPercent;
                    double missingNow = health.missingFramePercent;
                    // Effective rule: a window is bad when PLC is at least 10%, or at least 8%
                    // with missing at least 5%. Any other window resets the count.
                    if (plcNow >= 12.0 || (plcNow >= 8.0 && missingNow >= 5.0) || plcNow >= 10.0) {
                        health.badWindowsCount++;
                        String.format("%.1f", plcNow);
                        String.format("%.1f", missingNow);
                    } else {
                        health.badWindowsCount = 0;
                    }
                    // Three bad windows without a clean one start a quarantine with traffic weight
                    // 0. It lasts the current backoff, 10 s at first and 60 s at most. No
                    // quarantine starts while the circuit is already a candidate or while any
                    // rebuild is in progress.
                    if (health.badWindowsCount >= 3 && !health.isRebuildCandidate && !rebuildInProgress) {
                        long seconds = health.rebuildBackoffMs / 1000;
                        health.quarantineUntil = System.currentTimeMillis() + health.rebuildBackoffMs;
                        health.rampUpWeight = 0.0;
                        health.isRebuildCandidate = true;
                        Log.w(TAG, "Circuit " + index + " QUARANTINED for " + seconds + "s (PLC="
                            + String.format("%.1f", health.plcPercent) + "%, " + health.badWindowsCount
                            + " bad windows, failures=" + health.rebuildFailures + ")");
                    }
                }
            }

            // Quarantine over: rebuild if still bad, otherwise restart at low weight
            if (health.isRebuildCandidate && System.currentTimeMillis() >= health.quarantineUntil) {
                int badWindows = health.badWindowsCount;
                // Two or more bad windows since the last clean one count as not recovered.
                if (badWindows >= 2) {
                    Log.w(TAG, "Circuit " + index + " did NOT recover during quarantine (" + badWindows
                        + " bad windows) - requesting rebuild");
                    if (rebuildInProgress) {
                        // isRebuildCandidate stays true, so the rebuild is retried on a later
                        // window once the guard is clear.
                        Log.w(TAG, "Rebuild already in progress, deferring circuit " + index);
                    } else {
                        // Set before the callback runs. onRebuildFailed clears it.
                        rebuildInProgress = true;
                        // The callback receives the new epoch, for example 1 for the first rebuild
                        // of this circuit.
                        int epoch = health.rebuildEpoch + 1;
                        health.rebuildEpoch = epoch;
                        String plcText = String.format("%.1f", health.plcPercent);
                        Log.w(TAG, "REBUILDING Circuit " + index + " (PLC=" + plcText + "%, score="
                            + String.format("%.1f", health.healthScore()) + ", rebuild_epoch=" + epoch + ")");
                        Function2<Integer, Integer, ?> callback = rebuildCallback;
                        // With no callback set, no rebuild is requested, but the circuit state
                        // below is still reset.
                        if (callback != null) {
                            callback.invoke(index, epoch);
                        } else {
                            rebuildInProgress = false;
                        }
                        health.badWindowsCount = 0;
                        health.isRebuildCandidate = false;
                        health.rampUpWeight = 0.0;
                        health.cleanWindowsCount = 0;
                        health.sendFailures = 0;
                        health.badDeliveryWindows = 0;
                    }
                } else {
                    // Recovered: restarts at 5% weight, and the ramp-up above raises it as clean
                    // windows arrive.
                    health.rampUpWeight = 0.05;
                    health.cleanWindowsCount = 0;
                    health.isRebuildCandidate = false;
                    health.badWindowsCount = 0;
                }
            }
        }

        // Status summary values are built but not logged
        StartupPhase summaryPhase = currentPhase();
        String.format("%.1f", (System.currentTimeMillis() - startedAt) / 1000.0);
        summaryPhase.toString();
        for (int i = 0; i < CIRCUIT_COUNT; i++) {
            CircuitHealth health = circuits[i];
            String.format("%.1f", health.healthScore());
            String.format("%.1f%%", health.lateFramePercent);
            String.format("%.1f%%", health.missingFramePercent);
            String.format("%.1f%%", health.plcPercent);
            if (System.currentTimeMillis() < health.cooldownUntil) {
                CooldownReason lastReason = health.lastCooldownReason;
                if (lastReason != null) {
                    lastReason.name();
                }
            } else {
                double weight = health.rampUpWeight;
                if (weight < 1.0) {
                    String.format("%.0f%%", weight * 100);
                }
            }
            Double delivery = health.deliveryRate();
            if (delivery != null) {
                String.format("%.0f%%", delivery * 100);
            }
        }
    }

    public final void applyRates(LinkedHashMap<Integer, Double> rates) {
        // Each rate is wrapped in a CircuitFeedback and goes through applyMetrics, so the same key
        // filtering and gates apply.
        LinkedHashMap<Integer, CircuitFeedback> converted = new LinkedHashMap<>(MapsKt.mapCapacity(rates.size()));
        for (Map.Entry<Integer, Double> entry : rates.entrySet()) {
            converted.put(entry.getKey(), new CircuitFeedback(entry.getValue(), 0.0, 0.0, 0L));
        }
        applyMetrics(converted);
    }
}
