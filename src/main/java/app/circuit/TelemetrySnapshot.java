/*
 * Immutable result of CallQualityTelemetry.snapshot(). It holds the overall frame count,
 * percentage figures, jitter, underruns, CPU use, and two lists: per-circuit snapshots and each
 * circuit's share of sent frames. Equality and hashing cover all ten fields, so two snapshots
 * match only when every counter and list element agrees.
 */
package app.circuit;

import java.util.ArrayList;

public final class TelemetrySnapshot {
   public final long totalFrames;
   /**
    * Late and PLC shares are relative to totalFrames, and 0.0 when no frames were counted.
    */
   public final double latePercent;
   public final double plcPercent;
   /**
    * Share of FEC attempts that succeeded; 0.0 when there were no attempts.
    */
   public final double fecSuccessPercent;
   public final double outOfOrderPercent;
   /**
    * Copied from the telemetry's volatile value when the snapshot was taken; qualityLevel checks
    * it against bands from 300 to 600 ms.
    */
   public final int jitterBufferMs;
   public final long audioUnderruns;
   /**
    * 0.0 on the first snapshot or when /proc/self/stat cannot be read; otherwise between 0 and 100
    * per available processor.
    */
   public final double cpuUsagePercent;
   /**
    * Holds CircuitSnapshot2 items in the circuit map's first-use order.
    */
   public final ArrayList perCircuitStats;
   /**
    * Doubles in the same order as perCircuitStats; they sum to about 100 when any frame was sent,
    * and are all 0.0 otherwise.
    */
   public final ArrayList circuitDistribution;

   public TelemetrySnapshot(long totalFrames, double latePercent, double plcPercent, double fecSuccessPercent, double outOfOrderPercent, int jitterBufferMs, long audioUnderruns, double cpuUsagePercent, ArrayList perCircuitStats, ArrayList circuitDistribution) {
      this.totalFrames = totalFrames;
      this.latePercent = latePercent;
      this.plcPercent = plcPercent;
      this.fecSuccessPercent = fecSuccessPercent;
      this.outOfOrderPercent = outOfOrderPercent;
      this.jitterBufferMs = jitterBufferMs;
      this.audioUnderruns = audioUnderruns;
      this.cpuUsagePercent = cpuUsagePercent;
      this.perCircuitStats = perCircuitStats;
      this.circuitDistribution = circuitDistribution;
   }

   @Override
   public String toString() {
      return "TelemetrySnapshot(totalFrames=" + this.totalFrames + ", latePercent=" + this.latePercent + ", plcPercent=" + this.plcPercent + ", fecSuccessPercent=" + this.fecSuccessPercent + ", outOfOrderPercent=" + this.outOfOrderPercent + ", jitterBufferMs=" + this.jitterBufferMs + ", audioUnderruns=" + this.audioUnderruns + ", cpuUsagePercent=" + this.cpuUsagePercent + ", perCircuitStats=" + this.perCircuitStats + ", circuitDistribution=" + this.circuitDistribution + ")";
   }

   @Override
   public int hashCode() {
      // Combines fields with multiplier 31 in declaration order; the lists hash by their elements,
      // so equal contents give equal hashes.
      int result = Long.hashCode(this.totalFrames);
      result = result * 31 + Double.hashCode(this.latePercent);
      result = result * 31 + Double.hashCode(this.plcPercent);
      result = result * 31 + Double.hashCode(this.fecSuccessPercent);
      result = result * 31 + Double.hashCode(this.outOfOrderPercent);
      result = result * 31 + Integer.hashCode(this.jitterBufferMs);
      result = result * 31 + Long.hashCode(this.audioUnderruns);
      result = result * 31 + Double.hashCode(this.cpuUsagePercent);
      result = result * 31 + this.perCircuitStats.hashCode();
      result = result * 31 + this.circuitDistribution.hashCode();
      return result;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof TelemetrySnapshot)) {
         return false;
      } else {
         TelemetrySnapshot snapshot = (TelemetrySnapshot)other;
         if (this.totalFrames != snapshot.totalFrames) {
            // Double.compare makes NaN values match each other and 0.0 differ from -0.0,
            // consistent with Double.hashCode.
            return false;
         } else if (Double.compare(this.latePercent, snapshot.latePercent) != 0) {
            return false;
         } else if (Double.compare(this.plcPercent, snapshot.plcPercent) != 0) {
            return false;
         } else if (Double.compare(this.fecSuccessPercent, snapshot.fecSuccessPercent) != 0) {
            return false;
         } else if (Double.compare(this.outOfOrderPercent, snapshot.outOfOrderPercent) != 0) {
            return false;
         } else if (this.jitterBufferMs != snapshot.jitterBufferMs) {
            return false;
         } else if (this.audioUnderruns != snapshot.audioUnderruns) {
            return false;
         } else if (Double.compare(this.cpuUsagePercent, snapshot.cpuUsagePercent) != 0) {
            return false;
         } else if (!this.perCircuitStats.equals(snapshot.perCircuitStats)) {
            return false;
         } else {
            return this.circuitDistribution.equals(snapshot.circuitDistribution);
         }
      }
   }
}
