/*
 * Immutable rejection signal carrying a call id, a reason and a timestamp; equality and hashing
 * use all three fields in that order.
 */
package app.circuit;

public final class CallReject extends CallSignal {
   public final String callId;
   public final String reason;
   public final long timestamp;

   /**
    * The timestamp comes last here, as in CallEnd, but first in CallBusy and CallAnswer.
    */
   public CallReject(String callId, String reason, long timestamp) {
      this.callId = callId;
      this.reason = reason;
      this.timestamp = timestamp;
   }

   @Override
   public String toString() {
      return "CallReject(callId=" + this.callId + ", reason=" + this.reason + ", timestamp=" + this.timestamp + ")";
   }

   @Override
   public int hashCode() {
      // Neither callId nor reason may be null, since both are dereferenced here and in equals;
      // rejects with equal fields hash alike.
      int result = this.callId.hashCode();
      result = result * 31 + this.reason.hashCode();
      result = result * 31 + Long.hashCode(this.timestamp);
      return result;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof CallReject)) {
         return false;
      } else {
         CallReject reject = (CallReject)other;
         if (!this.callId.equals(reject.callId)) {
            return false;
         } else if (!this.reason.equals(reject.reason)) {
            return false;
         } else {
            return this.timestamp == reject.timestamp;
         }
      }
   }
}
