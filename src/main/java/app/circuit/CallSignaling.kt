package app.circuit

import android.util.Base64
import android.util.Log
import com.veldato.crypto.KeyManager
import com.veldato.crypto.OnionTransport
import com.veldato.crypto.RustBridge
import com.veldato.voice.VoiceCallSession
import org.json.JSONObject

/**
 * Call signals over Tor: a JSON signal boxed from our X25519 key to the contact's, delivered to
 * the contact's voice onion (which hands it to the contact's call manager).
 */
object CallSignaling {
    private const val TAG = "CallSignaling"

    /** Seals one signal; null when there is no identity to seal it from. */
    private fun seal(contactX25519PublicKey: ByteArray, type: String, callId: String, attempt: Int, fields: Map<String, Any?>): ByteArray? {
        val ourKey = KeyManager.instance?.encryptionKeyBytes ?: return null
        val json = JSONObject().put("type", type).put("call_id", callId).put("timestamp", System.currentTimeMillis()).put("attempt", attempt)
        fields.forEach { (name, value) -> json.put(name, if (value is ByteArray) Base64.encodeToString(value, Base64.NO_WRAP) else value) }
        return RustBridge.encryptMessageFrom(json.toString(), contactX25519PublicKey, ourKey)
    }

    private fun send(contactX25519PublicKey: ByteArray, contactVoiceOnion: String, type: String, callId: String, attempt: Int, fields: Map<String, Any?> = emptyMap()): Boolean =
        try {
            val sealed = seal(contactX25519PublicKey, type, callId, attempt, fields)
            sealed != null && RustBridge.sendMessageBlob(contactVoiceOnion, sealed, OnionTransport.WIRE_VOICE)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to send $type for $callId", e)
            false
        }

    /** The CALL_OFFER (sent again while the caller waits): our ephemeral key, voice onion and circuits. */
    fun sendSignal(contactX25519: ByteArray, contactVoiceOnion: String, callId: String, ourEphemeralPublicKey: ByteArray, ourVoiceOnion: String?, ourX25519PublicKey: ByteArray?, attempt: Int): Boolean =
        send(contactX25519, contactVoiceOnion, "CALL_OFFER", callId, attempt,
            mapOf("ephemeral_public_key" to ourEphemeralPublicKey, "voice_onion" to (ourVoiceOnion ?: ""), "num_circuits" to VoiceCallSession.CIRCUITS))

    /** The CALL_ANSWER, through the voice onion send that logs each failed step. */
    suspend fun sendCallAnswer(contactEd25519: ByteArray, contactVoiceOnion: String, callId: String, ourEphemeralPublicKey: ByteArray, ourVoiceOnion: String, contactX25519: ByteArray): Boolean {
        val sealed = seal(contactX25519, "CALL_ANSWER", callId, 1, mapOf("ephemeral_public_key" to ourEphemeralPublicKey, "voice_onion" to ourVoiceOnion)) ?: return false
        val ourPublicKey = KeyManager.instance?.encryptionPublicKey ?: return false
        return CircuitSetupCoroutine(contactVoiceOnion, sealed, ourPublicKey, 1, System.currentTimeMillis())() == true
    }

    fun sendCallEnd(contactX25519: ByteArray, contactVoiceOnion: String, callId: String, reason: String, ourX25519PublicKey: ByteArray): Boolean =
        send(contactX25519, contactVoiceOnion, "CALL_END", callId, 1, mapOf("reason" to reason))

    fun sendCallReject(contactX25519: ByteArray, contactVoiceOnion: String, callId: String, reason: String): Boolean =
        send(contactX25519, contactVoiceOnion, "CALL_REJECT", callId, 1, mapOf("reason" to reason))

    fun sendCallError(contactX25519: ByteArray, contactVoiceOnion: String, callId: String, error: String, ourX25519PublicKey: ByteArray): Boolean =
        sendCallReject(contactX25519, contactVoiceOnion, callId, error)
}
