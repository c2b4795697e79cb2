/*
 * Immutable answer to a call, carrying a call id, an ephemeral public key, a voiceOnion string and
 * a timestamp, with equality and hashing over all four fields.
 */
package app.circuit;

import java.util.Arrays;

public final class CallAnswer extends CallSignal {
   public final String callId;
   public final byte[] ephemeralPublicKey;
   public final String voiceOnion;
   public final long timestamp;

   /**
    * The key array reference is stored as given, so later writes to the caller's array change this
    * object's equality and hash.
    */
   public CallAnswer(long timestamp, String callId, String voiceOnion, byte[] ephemeralPublicKey) {
      this.callId = callId;
      this.ephemeralPublicKey = ephemeralPublicKey;
      this.voiceOnion = voiceOnion;
      this.timestamp = timestamp;
   }

   @Override
   public String toString() {
      return "CallAnswer(callId=" + this.callId + ", ephemeralPublicKey=" + Arrays.toString(this.ephemeralPublicKey) + ", voiceOnion=" + this.voiceOnion + ", timestamp=" + this.timestamp + ")";
   }

   @Override
   public int hashCode() {
      // callId and voiceOnion are dereferenced here and in equals, so both must be non-null; the
      // key may be null because Arrays.hashCode and Arrays.equals accept it.
      int result = this.callId.hashCode();
      result = result * 31 + Arrays.hashCode(this.ephemeralPublicKey);
      result = result * 31 + this.voiceOnion.hashCode();
      result = result * 31 + Long.hashCode(this.timestamp);
      return result;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (other == null || CallAnswer.class != other.getClass()) {
         return false;
      } else {
         CallAnswer answer = (CallAnswer)other;
         if (!this.callId.equals(answer.callId)) {
            return false;
         } else if (!Arrays.equals(this.ephemeralPublicKey, answer.ephemeralPublicKey)) {
            return false;
         } else if (!this.voiceOnion.equals(answer.voiceOnion)) {
            return false;
         } else {
            return this.timestamp == answer.timestamp;
         }
      }
   }
}
