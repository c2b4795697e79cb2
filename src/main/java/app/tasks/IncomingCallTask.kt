/*
 * Handles three incoming-call outcomes chosen by kind, each reading contact and call details from
 * the activity. Kinds 0 and 1 both send a CALL_REJECT through CallSignalParser with the local
 * X25519 encryption public key, and differ only in the reason text and in how they handle errors.
 * Any other kind records a missed call in the encrypted database and does not signal the caller.
 */
package app.tasks

import android.util.Log
import app.circuit.CallSignalParser
import com.veldato.IncomingCallActivity
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.CallHistory
import com.veldato.database.entities.CallType
import java.util.UUID

class IncomingCallTask(private val activity: IncomingCallActivity, private val kind: Int) {

    suspend fun execute() {
        when (kind) {
        0 -> {
            // Failures here are only logged, and finish() in the finally block closes the screen
            // whether or not the reject was sent.
            try {
                val keyManager = KeyManager.getInstance(activity)
                val myX25519PublicKey = keyManager.getEncryptionPublicKey()

                CallSignalParser.sendCallReject(
                    contactPublicKey = activity.contactX25519PublicKey,
                    contactOnion = activity.contactOnion,
                    callId = activity.callId,
                    reason = "User declined",
                    myX25519PublicKey = myX25519PublicKey
                )

            } catch (e: Exception) {
                Log.e("IncomingCallActivity", "Failed to send CALL_REJECT", e)
            } finally {
                activity.finish()
            }
        }
        1 -> {
            // There is no try here, so a failure from KeyManager or sendCallReject propagates to
            // whoever calls execute().
            val keyManager = KeyManager.getInstance(activity)
            val myX25519PublicKey = keyManager.getEncryptionPublicKey()
            CallSignalParser.sendCallReject(
                contactPublicKey = activity.contactX25519PublicKey,
                contactOnion = activity.contactOnion,
                callId = activity.callId,
                reason = "Call already in progress",
                myX25519PublicKey = myX25519PublicKey
            )
        }
        else -> {
            try {
                val keyManager = KeyManager.getInstance(activity)
                val passphrase = keyManager.getDatabasePassphrase()
                val db = VeldaToDatabase.getInstance(activity, passphrase)

                // The history row gets a new random call id rather than activity.callId, and its
                // duration is 0.
                val missedCall = CallHistory(
                    contactId = activity.contactId,
                    contactName = activity.contactName,
                    callId = UUID.randomUUID().toString(),
                    type = CallType.MISSED,
                    timestamp = System.currentTimeMillis(),
                    duration = 0L
                )
                db.callHistoryDao().insert(missedCall)
            } catch (e: Exception) {
                Log.e("IncomingCallActivity", "Failed to save missed call to history", e)
            }
        }
    }
    }
}
