/*
 * Immutable call offer holding a call id, an ephemeral public key, a voiceOnion string, a circuit
 * count and a timestamp; equals and hashCode cover all five, with the key compared by content.
 */
package app.circuit;

import java.util.Arrays;

public final class CallOffer extends CallSignal {
   public final String callId;
   public final byte[] ephemeralPublicKey;
   public final String voiceOnion;
   public final int numCircuits;
   public final long timestamp;

   /**
    * The key array is kept by reference, not copied, so mutating it afterwards alters this offer's
    * equality and hash.
    */
   public CallOffer(String callId, byte[] ephemeralPublicKey, String voiceOnion, int numCircuits, long timestamp) {
      this.callId = callId;
      this.ephemeralPublicKey = ephemeralPublicKey;
      this.voiceOnion = voiceOnion;
      this.numCircuits = numCircuits;
      this.timestamp = timestamp;
   }

   @Override
   public String toString() {
      return "CallOffer(callId=" + this.callId + ", ephemeralPublicKey=" + Arrays.toString(this.ephemeralPublicKey) + ", voiceOnion=" + this.voiceOnion + ", numCircuits=" + this.numCircuits + ", timestamp=" + this.timestamp + ")";
   }

   @Override
   public int hashCode() {
      // Fields are folded in declaration order with multiplier 31; an empty key contributes 1
      // through Arrays.hashCode and a null key contributes 0.
      int result = this.callId.hashCode();
      result = result * 31 + Arrays.hashCode(this.ephemeralPublicKey);
      result = result * 31 + this.voiceOnion.hashCode();
      result = result * 31 + Integer.hashCode(this.numCircuits);
      result = result * 31 + Long.hashCode(this.timestamp);
      return result;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (other == null || CallOffer.class != other.getClass()) {
         return false;
      } else {
         CallOffer offer = (CallOffer)other;
         if (!this.callId.equals(offer.callId)) {
            return false;
         } else if (!Arrays.equals(this.ephemeralPublicKey, offer.ephemeralPublicKey)) {
            return false;
         } else if (!this.voiceOnion.equals(offer.voiceOnion)) {
            return false;
         } else if (this.numCircuits != offer.numCircuits) {
            return false;
         } else {
            return this.timestamp == offer.timestamp;
         }
      }
   }
}
