/*
 * Runs one of two jobs chosen by mode: starting an outgoing voice call from MainActivity, or
 * resending a stress-test message and recording the outcome. The call path checks the microphone
 * permission and reloads the contact. It then makes a fresh key-exchange key pair and call ID,
 * opens the call screen and sends the offer. Next it starts a timeout poller and a setup job on
 * the activity's lifecycle scope, and only then registers callbacks with VoiceCallManager. The
 * retry path builds a unique retry ID, asks the message service to resend, and feeds the engine's
 * stats.
 */
package app.tasks

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.lifecycle.lifecycleScope
import com.goterl.lazysodium.LazySodiumAndroid
import com.goterl.lazysodium.SodiumAndroid
import com.goterl.lazysodium.utils.Key
import com.veldato.MainActivity
import com.veldato.VoiceCallActivity
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Message
import com.veldato.database.entities.getEd25519PublicKeyBytes
import com.veldato.models.Contact
import com.veldato.services.MessageService
import com.veldato.utils.ThemedToast
import app.stresstest.StressEngine
import app.stresstest.StressRunId
import app.stresstest.MessageRecord
import app.stresstest.MessageStatusEvent
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every argument but mode is nullable and run() forces the ones its mode uses with !!, so a
 * missing one throws NullPointerException when that path starts, or, for database, only when the
 * retry succeeds.
 */
class ContactCallRetryTask(
    private val mode: Int,
    private val activity: MainActivity? = null,
    private val contact: Contact? = null,
    private val retryCounter: AtomicInteger? = null,
    private val runId: StressRunId? = null,
    private val message: Message? = null,
    private val service: MessageService? = null,
    private val database: VeldaToDatabase? = null,
    private val engine: StressEngine? = null
) {
    suspend fun run() {
        // Mode 0 is the call; any other value, not just 1, takes the retry path.
        if (mode == 0) startVoiceCall(activity!!, contact!!) else retry()
    }

    private suspend fun startVoiceCall(activity: MainActivity, contact: Contact) {
        try {
            // Without RECORD_AUDIO nothing else runs: the contact is parked on the activity in
            // pendingCallContact and the system dialog is requested with code 100, the value the
            // activity's permission result callback receives.
            if (ActivityCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.RECORD_AUDIO
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                activity.pendingCallContact = contact
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(Manifest.permission.RECORD_AUDIO),
                    100
                )
                return
            }

            val keyManager = KeyManager.getInstance(activity)
            val dbPassphrase = keyManager.getDatabasePassphrase()
            val database = VeldaToDatabase.getInstance(activity, dbPassphrase)

            // The contact is reread from the database on the IO dispatcher so the checks below use
            // the stored addresses; after this point only its id is taken from the passed-in
            // object.
            val freshContact = withContext(Dispatchers.IO) {
                database.contactDao().getContactById(contact.id)
            }
            // Each of the three early exits shows a toast and clears isInitiatingCall, but leaves
            // isCallMode as is, unlike the catch block.
            if (freshContact == null) {
                ThemedToast.show(activity, "Contact not found")
                activity.isInitiatingCall = false
                return
            }
            // An empty voice address is refused as well as a null one, while the messaging address
            // is only checked for null.
            if ((freshContact.voiceOnion?.isNotEmpty() != true)) {
                ThemedToast.show(activity, "Contact has no voice address")
                activity.isInitiatingCall = false
                return
            }
            if (freshContact.messagingOnion == null) {
                ThemedToast.show(activity, "Contact has no messaging address")
                activity.isInitiatingCall = false
                return
            }

            val callId = java.util.UUID.randomUUID().toString()
            // cryptoKxKeypair fills both buffers with a fresh X25519 key pair used for this call
            // alone; a false return becomes an exception so the catch block below resets the call
            // flags.
            val sodium = LazySodiumAndroid(SodiumAndroid())
            val publicKeyBytes = ByteArray(com.goterl.lazysodium.interfaces.Box.PUBLICKEYBYTES)
            val secretKeyBytes = ByteArray(com.goterl.lazysodium.interfaces.Box.SECRETKEYBYTES)
            if (!sodium.cryptoKxKeypair(publicKeyBytes, secretKeyBytes)) {
                throw IllegalArgumentException("Failed to generate X25519 keypair")
            }
            val ephemeralKeyPair = com.goterl.lazysodium.utils.KeyPair(
                Key.fromBytes(publicKeyBytes),
                Key.fromBytes(secretKeyBytes)
            )

            // The call screen is opened before the offer is sent and gets the ephemeral secret key
            // in its extras; the public half goes to VoiceCallManager further down.
            val callIntent = Intent(activity, VoiceCallActivity::class.java).apply {
                putExtra("CONTACT_ID", freshContact.id)
                putExtra("CONTACT_NAME", freshContact.nickname ?: freshContact.displayName)
                putExtra("CALL_ID", callId)
                putExtra("IS_OUTGOING", true)
                putExtra("OUR_EPHEMERAL_SECRET_KEY", ephemeralKeyPair.secretKey.asBytes)
            }
            activity.startActivity(callIntent)

            // A missing voice onion becomes an empty string and the call proceeds with only a
            // warning logged.
            val callerVoiceOnion = keyManager.getVoiceOnion() ?: ""
            if (callerVoiceOnion.isEmpty()) {
                android.util.Log.w("MainActivity", "Voice onion address not yet created - call may fail")
            }
            val callerX25519PublicKey = keyManager.encryptionPublicKey

            // The Boolean from sendCallOfferSuspend, run on the IO dispatcher, decides whether the
            // call continues.
            val sent = withContext(Dispatchers.IO) {
                activity.sendCallOfferSuspend(
                    freshContact,
                    callId,
                    ephemeralKeyPair,
                    callerVoiceOnion,
                    callerX25519PublicKey
                )
            }
            if (!sent) {
                ThemedToast.show(activity, "Failed to send call offer")
                activity.isInitiatingCall = false
                return
            }

            val voiceCallManager = com.veldato.voice.VoiceCallManager.getInstance(activity)

            // Both jobs are started before registerPendingOutgoingCall so its callbacks can
            // capture and cancel them; being on lifecycleScope, they are also cancelled when the
            // activity is destroyed.
            val timeoutJob = activity.lifecycleScope.launch {
                activity.startTimeoutPoller(voiceCallManager)
            }

            val callStartTime = System.currentTimeMillis()
            // A one-element array lets performCallSetup change the attempt count in place,
            // starting from 1, with the change visible through this reference.
            val connectAttempt = intArrayOf(1)
            val setupJob = activity.lifecycleScope.launch {
                activity.performCallSetup(
                    callStartTime,
                    callId,
                    connectAttempt,
                    freshContact,
                    ephemeralKeyPair,
                    callerVoiceOnion,
                    callerX25519PublicKey
                )
            }

            // The failed, rejected and ended callbacks all cancel the timeout and setup jobs
            // first; established does not. The voiceOnion!! here cannot throw because the check
            // above returned on null or empty.
            voiceCallManager.registerPendingOutgoingCall(
                callId = callId,
                callerVoiceId = freshContact.voiceOnion!!,
                callerEd25519PublicKey = freshContact.getEd25519PublicKeyBytes(),
                callerDisplayName = freshContact.nickname ?: freshContact.displayName,
                ourEphemeralPublicKey = ephemeralKeyPair.publicKey.asBytes,
                onCallEstablished = { shakedContact, sessionKey, hiddenServiceName ->
                    activity.connectFragmentToCall(shakedContact, sessionKey, hiddenServiceName)
                },
                onCallFailed = { reason ->
                    activity.cancelConnectionTimeout(timeoutJob, setupJob, callId)
                    activity.onConnectionFailed(reason)
                },
                onCallRejected = { reason ->
                    activity.cancelConnectionTimeout(timeoutJob, setupJob, callId)
                    try {
                        // Errors from the UI listener are logged and swallowed so
                        // cleanupAndRejoinTor still runs.
                        activity.getCallUIListener()?.onCallRejected(callId, reason)
                    } catch (e: Exception) {
                        android.util.Log.e("MainActivity", "Failed to update call UI for rejection", e)
                    }
                    activity.cleanupAndRejoinTor()
                },
                onCallEnded = {
                    activity.cancelConnectionTimeout(timeoutJob, setupJob, callId)
                }
            )

        } catch (e: Exception) {
            // Any exception thrown before registration returns, including the key pair failure,
            // lands here and clears both isCallMode and isInitiatingCall.
            android.util.Log.e("MainActivity", "Failed to start voice call", e)
            ThemedToast.show(activity, "Failed to start call: ${e.message}")

            activity.isCallMode = false
            activity.isInitiatingCall = false
        }
    }

    private suspend fun retry() {
        val stats = engine!!.stats
        val msg = message!!
        // The shared counter keeps each retry ID distinct even for the same run and message: run
        // value r1, message 42 and a counter at 4 give retry_r1_42_5.
        val retryId = "retry_${runId!!.value}_${msg.id}_${retryCounter!!.incrementAndGet()}"
        // The record is written before the resend is attempted, so a retry that fails still has an
        // entry under retryId.
        stats.record(MessageRecord(msg.id, msg.contactId, 0, retryId))
        try {
            // A failed Result records RETRY_FAILED with the exception's message, which may be
            // null, and skips receipt tracking.
            val result = service!!.retryMessageNow(msg.id)
            if (result.isFailure) {
                stats.record(MessageStatusEvent(retryId, "RETRY_FAILED", result.exceptionOrNull()?.message, false))
                return
            }
            // Launched as a child of the current coroutine
            CoroutineScope(currentCoroutineContext()).launch {
                // retry() returns without waiting, but the enclosing coroutine does not complete
                // until recordMessageReceived finishes; an exception in it goes to the parent job,
                // not to the catch below.
                engine.recordMessageReceived(database!!, msg, retryId)
            }
        } catch (e: Exception) {
            // Exceptions thrown by retryMessageNow itself, as opposed to a failed Result, are
            // logged and recorded the same way.
            Log.e("StressTestEngine", "[$retryId] Retry failed", e)
            stats.record(MessageStatusEvent(retryId, "RETRY_FAILED", e.message, false))
        }
    }
}
