package app.circuit;

/**
 * Immutable per-circuit figures built by CallQualityTelemetry.snapshot(): counts of frames
 * received and sent, cooldown and burst-loss events, and three percentages, with value equality
 * over all eight fields.
 */
public final class CircuitSnapshot2 {
   public final int circuitIndex;
   /**
    * Share of received frames that arrived late, in percent; 0.0 when nothing was received.
    */
   public final double latePercent;
   public final long framesReceived;
   public final long framesSent;
   public final int cooldownEvents;
   /**
    * Share of sent frames not delivered, clamped at 0 from below; 0.0 when nothing was sent.
    */
   public final double missingPercent;
   /**
    * Share of received frames counted as PLC; 0.0 when nothing was received.
    */
   public final double plcPercent;
   public final int burstLossEvents;

   public CircuitSnapshot2(int circuitIndex, double latePercent, long framesReceived, long framesSent, int cooldownEvents, double missingPercent, double plcPercent, int burstLossEvents) {
      this.circuitIndex = circuitIndex;
      this.latePercent = latePercent;
      this.framesReceived = framesReceived;
      this.framesSent = framesSent;
      this.cooldownEvents = cooldownEvents;
      this.missingPercent = missingPercent;
      this.plcPercent = plcPercent;
      this.burstLossEvents = burstLossEvents;
   }

   @Override
   public String toString() {
      // The printed label is CircuitSnapshot, not the class name.
      return "CircuitSnapshot(circuitIndex=" + this.circuitIndex + ", latePercent=" + this.latePercent + ", framesReceived=" + this.framesReceived + ", framesSent=" + this.framesSent + ", cooldownEvents=" + this.cooldownEvents + ", missingPercent=" + this.missingPercent + ", plcPercent=" + this.plcPercent + ", burstLossEvents=" + this.burstLossEvents + ")";
   }

   @Override
   public int hashCode() {
      // Doubles are hashed through Double.hashCode, so hashCode treats NaN and signed zero the
      // same way as the Double.compare checks in equals.
      int result = Integer.hashCode(this.circuitIndex);
      result = result * 31 + Double.hashCode(this.latePercent);
      result = result * 31 + Long.hashCode(this.framesReceived);
      result = result * 31 + Long.hashCode(this.framesSent);
      result = result * 31 + Integer.hashCode(this.cooldownEvents);
      result = result * 31 + Double.hashCode(this.missingPercent);
      result = result * 31 + Double.hashCode(this.plcPercent);
      result = result * 31 + Integer.hashCode(this.burstLossEvents);
      return result;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof CircuitSnapshot2)) {
         return false;
      } else {
         CircuitSnapshot2 snapshot = (CircuitSnapshot2)other;
         if (this.circuitIndex != snapshot.circuitIndex) {
            return false;
         } else if (Double.compare(this.latePercent, snapshot.latePercent) != 0) {
            return false;
         } else if (this.framesReceived != snapshot.framesReceived) {
            return false;
         } else if (this.framesSent != snapshot.framesSent) {
            return false;
         } else if (this.cooldownEvents != snapshot.cooldownEvents) {
            return false;
         } else if (Double.compare(this.missingPercent, snapshot.missingPercent) != 0) {
            return false;
         } else if (Double.compare(this.plcPercent, snapshot.plcPercent) != 0) {
            return false;
         } else {
            return this.burstLossEvents == snapshot.burstLossEvents;
         }
      }
   }
}
