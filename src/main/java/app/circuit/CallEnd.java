/*
 * Immutable end-of-call signal holding a call id, a reason string and a timestamp, compared and
 * hashed on all three fields.
 */
package app.circuit;

public final class CallEnd extends CallSignal {
   public final String callId;
   public final String reason;
   public final long timestamp;

   /**
    * The timestamp comes last here, but first in CallBusy and CallAnswer, so arguments must be
    * passed in this class's own order.
    */
   public CallEnd(String callId, String reason, long timestamp) {
      this.callId = callId;
      this.reason = reason;
      this.timestamp = timestamp;
   }

   @Override
   public String toString() {
      return "CallEnd(callId=" + this.callId + ", reason=" + this.reason + ", timestamp=" + this.timestamp + ")";
   }

   @Override
   public int hashCode() {
      // Both callId and reason are dereferenced, so neither may be null.
      int result = this.callId.hashCode();
      result = result * 31 + this.reason.hashCode();
      result = result * 31 + Long.hashCode(this.timestamp);
      return result;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof CallEnd)) {
         return false;
      } else {
         CallEnd end = (CallEnd)other;
         if (!this.callId.equals(end.callId)) {
            return false;
         } else if (!this.reason.equals(end.reason)) {
            return false;
         } else {
            return this.timestamp == end.timestamp;
         }
      }
   }
}
