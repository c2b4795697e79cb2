package app.circuit

import android.util.Base64
import android.util.Log
import com.veldato.crypto.OnionTransport
import com.veldato.crypto.RustBridge
import org.json.JSONObject

/**
 * Call signals over Tor: a JSON signal sealed to the contact's X25519 key, delivered to the
 * contact's voice onion (which hands it to the contact's call manager).
 */
object CallSignaling {
    private const val TAG = "CallSignaling"

    /** Seals and delivers one signal; true when the contact's voice onion took it. */
    fun sendSignal(
        contactX25519PublicKey: ByteArray,
        contactVoiceOnion: String,
        type: String,
        callId: String,
        extraName: String?,
        extraValue: ByteArray?,
        attempt: Int,
        fields: Map<String, Any?> = emptyMap(),
    ): Boolean {
        return try {
            val json = JSONObject().put("type", type).put("call_id", callId).put("timestamp", System.currentTimeMillis())
                .put("attempt", attempt)
            fields.forEach { (name, value) -> json.put(name, value) }
            if (extraName != null && extraValue != null) json.put(extraName, Base64.encodeToString(extraValue, Base64.NO_WRAP))
            val sealed = RustBridge.encryptMessage(json.toString(), contactX25519PublicKey) ?: return false
            RustBridge.sendMessageBlob(contactVoiceOnion, sealed, OnionTransport.WIRE_VOICE)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to send $type for $callId", e)
            false
        }
    }

    fun sendCallOffer(contactX25519: ByteArray, contactVoiceOnion: String, callId: String, ourEphemeralPublicKey: ByteArray, ourVoiceOnion: String, numCircuits: Int): Boolean =
        sendSignal(contactX25519, contactVoiceOnion, "CALL_OFFER", callId, "ephemeral_public_key", ourEphemeralPublicKey, 1,
            mapOf("voice_onion" to ourVoiceOnion, "num_circuits" to numCircuits))

    fun sendCallAnswer(contactEd25519: ByteArray, contactVoiceOnion: String, callId: String, ourEphemeralPublicKey: ByteArray, ourVoiceOnion: String, contactX25519: ByteArray): Boolean =
        sendSignal(contactX25519, contactVoiceOnion, "CALL_ANSWER", callId, "ephemeral_public_key", ourEphemeralPublicKey, 1,
            mapOf("voice_onion" to ourVoiceOnion))

    fun sendCallEnd(contactX25519: ByteArray, contactVoiceOnion: String, callId: String, reason: String, ourX25519PublicKey: ByteArray): Boolean =
        sendSignal(contactX25519, contactVoiceOnion, "CALL_END", callId, null, null, 1, mapOf("reason" to reason))

    fun sendCallError(contactX25519: ByteArray, contactVoiceOnion: String, callId: String, error: String, ourX25519PublicKey: ByteArray): Boolean =
        sendSignal(contactX25519, contactVoiceOnion, "CALL_REJECT", callId, null, null, 1, mapOf("reason" to error))

    fun sendCallBusy(contactX25519: ByteArray, contactVoiceOnion: String, callId: String): Boolean =
        sendSignal(contactX25519, contactVoiceOnion, "CALL_BUSY", callId, null, null, 1)
}
