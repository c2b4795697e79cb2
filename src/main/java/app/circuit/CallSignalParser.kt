package app.circuit

import android.util.Base64
import org.json.JSONObject

/** Reads call signals, and sends the refusals a callee gives. */
object CallSignalParser {

    /** The signal in a decrypted JSON, or null when it is not one. */
    fun parse(json: String): CallSignal? = try {
        val o = JSONObject(json)
        val callId = o.getString("call_id")
        val time = o.optLong("timestamp", System.currentTimeMillis())
        fun key() = Base64.decode(o.getString("ephemeral_public_key"), Base64.NO_WRAP)
        when (o.getString("type")) {
            "CALL_OFFER" -> CallOffer(callId, key(), o.getString("voice_onion"), o.optInt("num_circuits", 1), time)
            "CALL_ANSWER" -> CallAnswer(time, callId, o.optString("voice_onion"), key())
            "CALL_REJECT" -> CallReject(callId, o.optString("reason", "rejected"), time)
            "CALL_END" -> CallEnd(callId, o.optString("reason", "ended"), time)
            "CALL_BUSY" -> CallBusy(time, callId)
            else -> null
        }
    } catch (e: Exception) {
        null
    }

    suspend fun sendCallReject(contactPublicKey: ByteArray, contactOnion: String, callId: String, reason: String, myX25519PublicKey: ByteArray): Boolean =
        CallSignaling.sendCallReject(contactPublicKey, contactOnion, callId, reason)

    /** A refusal for privacy reasons (calls from closed app not allowed, unknown caller). */
    suspend fun sendPrivacyRejection(contactX25519: ByteArray, contactVoiceOnion: String, callId: String, reason: String, ourX25519PublicKey: ByteArray): Boolean =
        sendCallReject(contactX25519, contactVoiceOnion, callId, "privacy:$reason", ourX25519PublicKey)
}
