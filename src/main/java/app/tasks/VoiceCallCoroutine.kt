/*
 * Implements one suspend function object whose behaviour depends on stage: stage 0 places an
 * outgoing voice call, and any other stage streams the animator duration scale. For a call, it
 * checks the microphone permission and loads the contact from the encrypted database on the IO
 * dispatcher. It then makes a per-call X25519 key pair, opens the call screen and sends the offer.
 * Finally it launches two jobs in the activity's lifecycle scope and registers the pending call
 * with VoiceCallManager, using callbacks that hold both jobs. The streaming path keeps its content
 * observer registered only while it reads the channel.
 */
package app.tasks

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.net.Uri
import android.provider.Settings
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.goterl.lazysodium.LazySodium
import com.goterl.lazysodium.LazySodiumAndroid
import com.goterl.lazysodium.SodiumAndroid
import com.goterl.lazysodium.utils.Key
import com.goterl.lazysodium.utils.KeyPair
import com.veldato.ChatActivity
import com.veldato.VoiceCallActivity
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.getEd25519PublicKeyBytes
import com.veldato.utils.ThemedToast
import com.veldato.voice.VoiceCallManager
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Stage 0 starts an outgoing voice call from [ChatActivity], stage 2 emits the animator duration
 * scale whenever the observed setting changes. (Stage 1, Compose's snapshotFlow body, is not built:
 * no Compose runtime fits this build.)
 */
class VoiceCallCoroutine private constructor(
    private val stage: Int,
    private val receiver: Any,
    private val savedResolver: ContentResolver?,
    private val savedUri: Uri?,
    private val savedObserver: ContentObserver?,
    private val savedChannel: Channel<*>?
) : suspend (Any?) -> Any? {

    /**
     * Leaves the resolver, URI, observer and channel null, so only the call path can use an
     * instance built here.
     */
    constructor(receiver: Any, stage: Int) : this(stage, receiver, null, null, null, null)

    /**
     * Fixes stage to 2 and stores the context as the receiver, which invoke later casts back to
     * Context.
     */
    constructor(resolver: ContentResolver, uri: Uri, observer: ContentObserver, channel: Channel<*>, context: Context) :
        this(2, context, resolver, uri, observer, channel)

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(input: Any?): Any? {
        // Only stage 0 starts a call. Every other stage takes the observing branch, where input
        // must be the FlowCollector that receives the scales.
        return when (stage) {
            0 -> startCall(receiver as ChatActivity)
            else -> observeAnimatorScale(input as FlowCollector<Any?>, receiver as Context)
        }
    }

    /**
     * Every early return clears isInitiatingCall, and so does the catch, which also logs the error
     * and shows a toast. The successful path leaves the flag set.
     */
    private suspend fun startCall(activity: ChatActivity) {
        try {
            // Any result other than PERMISSION_GRANTED (0) requests RECORD_AUDIO with request code
            // 100 and abandons this attempt.
            if (ContextCompat.checkSelfPermission(activity, "android.permission.RECORD_AUDIO") != 0) {
                ActivityCompat.requestPermissions(activity, arrayOf("android.permission.RECORD_AUDIO"), 100)
                activity.isInitiatingCall = false
                return
            }
            val keyManager = KeyManager.getInstance(activity)
            val databasePassphrase = keyManager.getDatabasePassphrase()
            val database = VeldaToDatabase.getInstance(activity, databasePassphrase)
            // The lookup runs off the main thread, and a null result ends the attempt.
            val contact = withContext(Dispatchers.IO, ChatDatabaseTask(database, activity, 4))
            if (contact == null) {
                ThemedToast.show(activity, "Contact not found")
                activity.isInitiatingCall = false
                return
            }
            val contactVoiceOnion = contact.voiceOnion
            // Both null and empty voice addresses stop here, so the later voiceOnion!! holds.
            if (contactVoiceOnion == null || contactVoiceOnion.length == 0) {
                ThemedToast.show(activity, "Contact has no voice address")
                activity.isInitiatingCall = false
                return
            }
            if (contact.messagingOnion == null) {
                ThemedToast.show(activity, "Contact has no messaging address")
                activity.isInitiatingCall = false
                return
            }
            // A fresh random UUID names this call in the intent, the offer, the setup job and the
            // registration.
            val callId = UUID.randomUUID().toString()

            // Ephemeral X25519 key pair for this call
            val sodium: LazySodium = LazySodiumAndroid(SodiumAndroid())
            val publicKey = ByteArray(32)
            val secretKey = ByteArray(32)
            // cryptoKxKeypair fills both 32-byte arrays and returns false on failure. The thrown
            // exception is then handled by the catch.
            if (!sodium.cryptoKxKeypair(publicKey, secretKey)) {
                throw IllegalArgumentException("Failed to generate X25519 keypair")
            }
            val ephemeralKeyPair = KeyPair(Key.fromBytes(publicKey), Key.fromBytes(secretKey))

            val intent = Intent(activity, VoiceCallActivity::class.java)
            intent.putExtra("CONTACT_ID", activity.contactId)
            intent.putExtra("CONTACT_NAME", activity.contactName)
            intent.putExtra("CALL_ID", callId)
            intent.putExtra("IS_OUTGOING", true)
            // Only the secret half goes to the call screen; the public half goes into the offer
            // and the registration.
            intent.putExtra("OUR_EPHEMERAL_SECRET_KEY", ephemeralKeyPair.secretKey.asBytes)
            activity.startActivity(intent)

            // A missing own voice address becomes an empty string rather than ending the attempt.
            val ourVoiceOnion = keyManager.getVoiceOnion() ?: ""
            val ourIdentityPublicKey = keyManager.getEncryptionPublicKey()
            val sent = withContext(
                Dispatchers.IO,
                CallOfferTask(contact, callId, ephemeralKeyPair, ourVoiceOnion, ourIdentityPublicKey, 1)
            )
            // By this point the call screen is already running; a false result only shows a toast
            // and clears the flag.
            if (!sent) {
                ThemedToast.show(activity, "Failed to send call offer")
                activity.isInitiatingCall = false
                return
            }

            val manager = VoiceCallManager.getInstance(activity)
            // Jobs in lifecycleScope are cancelled when the activity's lifecycle is destroyed.
            val managerJob = activity.lifecycleScope.launch(block = VoiceCallManagerTask(manager, 0))
            val callStartTime = System.currentTimeMillis()
            // The counter starts at 1 and is boxed, so the setup task and anything else holding
            // the IntRef see one shared value.
            val retryAttempt = Ref.IntRef()
            retryAttempt.element = 1
            val setupJob = activity.lifecycleScope.launch(
                block = CallSetupTask(callStartTime, callId, retryAttempt, contact, ephemeralKeyPair, ourVoiceOnion, ourIdentityPublicKey, 0)
            )
            val voiceOnion = contact.voiceOnion!!
            val ed25519PublicKeyBytes = contact.getEd25519PublicKeyBytes()
            val contactName = activity.contactName
            val ephemeralPublicKey = ephemeralKeyPair.publicKey.asBytes
            // Registration comes after both launches because each callback is built with
            // managerJob and setupJob. The two state callbacks differ only in their last argument.
            manager.registerPendingOutgoingCall(
                callId,
                voiceOnion,
                ed25519PublicKeyBytes,
                contactName,
                ephemeralPublicKey,
                OutgoingCallCallback(activity, callStartTime, callId, managerJob, setupJob, 0),
                OutgoingCallJobsCallback(activity, managerJob, setupJob, callId, 0),
                OutgoingCallStateCallback(activity, managerJob, setupJob, callId, 0),
                OutgoingCallStateCallback(activity, managerJob, setupJob, callId, 1)
            )
        } catch (e: Exception) {
            Log.e("ChatActivity", "Failed to start voice call", e)
            ThemedToast.show(activity, "Failed to start call: ${e.message}")
            activity.isInitiatingCall = false
        }
    }

    private suspend fun observeAnimatorScale(collector: FlowCollector<Any?>, context: Context): Any? {
        // These fields are set only by the five-argument constructor and must be non-null here.
        val resolver = savedResolver!!
        val observer = savedObserver!!
        // notifyForDescendants is false, so only changes at this exact URI are reported.
        resolver.registerContentObserver(savedUri!!, false, observer)
        try {
            // Each signal from the observer re-reads the current scale
            for (change in savedChannel!!) {
                // A missing setting yields 1.0. Nothing is emitted until the first element arrives
                // on the channel.
                val scale = Settings.Global.getFloat(context.getContentResolver(), "animator_duration_scale", 1.0f)
                collector.emit(scale)
            }
        } finally {
            // Runs when the channel closes or the collecting coroutine is cancelled, so the
            // observer does not outlive the loop.
            resolver.unregisterContentObserver(observer)
        }
        // Reached only when the channel closes without an error.
        return Unit
    }
}
