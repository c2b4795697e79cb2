/*
 * Immutable busy reply for one call id with a timestamp; two replies are equal only when both
 * fields match, and the hash mixes the same two fields.
 */
package app.circuit;

public final class CallBusy extends CallSignal {
   public final String callId;
   public final long timestamp;

   public CallBusy(long timestamp, String callId) {
      this.callId = callId;
      this.timestamp = timestamp;
   }

   @Override
   public String toString() {
      return "CallBusy(callId=" + this.callId + ", timestamp=" + this.timestamp + ")";
   }

   @Override
   public int hashCode() {
      // callId must be non-null, since both hashCode and equals call methods on it.
      int result = this.callId.hashCode();
      result = result * 31 + Long.hashCode(this.timestamp);
      return result;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof CallBusy)) {
         return false;
      } else {
         CallBusy busy = (CallBusy)other;
         if (!this.callId.equals(busy.callId)) {
            return false;
         } else {
            return this.timestamp == busy.timestamp;
         }
      }
   }
}
