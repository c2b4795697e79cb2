/*
 * Runs the call screen for one contact, outgoing or incoming, driven by intent extras. For an
 * outgoing call with no ephemeral secret in the intent, placeCall makes the key pair, sends the
 * offer and registers a pending call with VoiceCallManager. Its answer, reject, busy and timeout
 * callbacks stop the poller and setup jobs, then route to the handle methods. handleCallAnswered
 * starts the call with the secret that placeCall stored back in the intent. For an incoming call,
 * answer passes the offer's keys to answerCall; showCallState drives the status, timer and signal
 * bars.
 */
package com.veldato

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.tasks.CallOfferTask
import app.tasks.CallSetupTask
import app.tasks.VoiceCallManagerTask
import com.goterl.lazysodium.utils.Key
import com.goterl.lazysodium.utils.KeyPair
import com.veldato.crypto.RustBridge
import java.util.UUID
import kotlin.jvm.internal.Ref
import app.circuit.CallState
import app.tasks.VoiceCallClickListener
import app.tasks.VoiceCallRunnable
import app.tasks.VoiceCallTimerTask
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.getEd25519PublicKeyBytes
import com.veldato.database.entities.getX25519PublicKeyBytes
import com.veldato.utils.ThemedToast
import com.veldato.voice.VoiceCallManager
import com.veldato.voice.VoiceCallSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.veldato.R

/**
 * A voice call with one contact. Outgoing, it waits for the answer (handleCallAnswered) and then
 * starts the call with our ephemeral secret; incoming, it answers the offer it was opened for.
 */
class VoiceCallActivity : BaseActivity() {

    /**
     * Empty when the extra is missing; placeCall replaces it with a fresh UUID for each call it
     * places.
     */
    var callId = ""
    lateinit var callManager: VoiceCallManager
    lateinit var connectionProgressBar: ProgressBar
    lateinit var callTimerText: TextView
    /**
     * Both handlers run on the main thread, and onDestroy clears all of their messages.
     */
    val timerHandler = Handler(Looper.getMainLooper())
    val signalQualityHandler = Handler(Looper.getMainLooper())
    /**
     * Set when the call becomes ACTIVE; it stays 0 until then.
     */
    var callStartTime = 0L
    private lateinit var statusText: TextView
    /**
     * -1 means the CONTACT_ID extra was missing.
     */
    private var contactId = -1L
    private var contactName = ""
    private var muted = false
    private var speakerOn = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voice_call)
        callManager = VoiceCallManager.getInstance(this)
        // Set before anything else runs; onDestroy clears it only while it still points here, so a
        // newer screen is not wiped.
        activeInstance = this
        callId = intent.getStringExtra("CALL_ID") ?: ""
        contactId = intent.getLongExtra("CONTACT_ID", -1)
        contactName = intent.getStringExtra("CONTACT_NAME") ?: ""
        statusText = findViewById(R.id.callStatus)
        connectionProgressBar = findViewById(R.id.connectionProgressBar)
        callTimerText = findViewById(R.id.callTimer)
        findViewById<TextView>(R.id.contactName).text = contactName
        findViewById<View>(R.id.endCallButton).setOnClickListener(VoiceCallClickListener(this, 0))
        findViewById<View>(R.id.muteButton).setOnClickListener(VoiceCallClickListener(this, 1))
        findViewById<View>(R.id.speakerButton).setOnClickListener(VoiceCallClickListener(this, 2))
        findViewById<View>(R.id.minimizeButton).setOnClickListener(VoiceCallClickListener(this, 3))
        // Back leaves the call running, so it goes to the background as Minimize does; End ends the call.
        onBackPressedDispatcher.addCallback(this, object : androidx.activity.OnBackPressedCallback(true) {
            override fun handleOnBackPressed() { findViewById<View>(R.id.minimizeButton).performClick() }
        })
        // All bars start dimmed until a quality value arrives.
        updateSignalQualityBars(0)
        timerHandler.post(VoiceCallTimerTask(this, 0))
        if (intent.getBooleanExtra("IS_OUTGOING", true)) {
            statusText.text = "Calling…"
            // Opened for a contact (new call, history, contact screen): this screen places the call.
            if (!intent.hasExtra("OUR_EPHEMERAL_SECRET_KEY")) placeCall()
        } else {
            statusText.text = "Connecting…"
            answer()
        }
    }

    private fun answer() {
        lifecycleScope.launch {
            val result = callManager.answerCall(
                callId, contactId, contactName, intent.getStringExtra("CONTACT_ONION") ?: "",
                intent.getByteArrayExtra("CONTACT_ED25519_PUBLIC_KEY") ?: ByteArray(0),
                intent.getByteArrayExtra("CONTACT_X25519_PUBLIC_KEY") ?: ByteArray(0),
                intent.getByteArrayExtra("EPHEMERAL_PUBLIC_KEY") ?: ByteArray(0),
            )
            // A failure and a success carrying null both end the screen.
            if (result.getOrNull() == null) endScreen("Call failed")
        }
    }

    /**
     * As the chat's call does: our ephemeral key pair, the offer (sent again until answered), the
     * timeout poller and the pending call, whose outcome comes back to this screen.
     */
    private fun placeCall() {
        lifecycleScope.launch {
            if (ContextCompat.checkSelfPermission(this@VoiceCallActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                // The screen closes right after asking, so this attempt places no call whatever
                // the user answers.
                ActivityCompat.requestPermissions(this@VoiceCallActivity, arrayOf(Manifest.permission.RECORD_AUDIO), 100)
                return@launch endScreen("Microphone permission needed")
            }
            val keyManager = KeyManager.getInstance(this@VoiceCallActivity)
            val contact = withContext(Dispatchers.IO) { VeldaToDatabase.getInstance(this@VoiceCallActivity, keyManager.getDatabasePassphrase()).contactDao().getContactById(contactId) }
            // A null contact and a missing or empty voice onion both stop here, so contact is
            // non-null past this line.
            if (contact?.voiceOnion.isNullOrEmpty()) return@launch endScreen("Contact has no voice address")
            // 32 random bytes seed the X25519 pair, which comes back as (secret, public).
            val (secret, public) = RustBridge.x25519KeyPair(RustBridge.randomBytes(32))
            val keyPair = KeyPair(Key.fromBytes(public), Key.fromBytes(secret))
            callId = UUID.randomUUID().toString()
            // Storing the secret in the intent lets handleCallAnswered read it later, and makes
            // the check in onCreate see that an offer was made.
            intent.putExtra("CALL_ID", callId).putExtra("OUR_EPHEMERAL_SECRET_KEY", secret)
            val ourVoiceOnion = keyManager.getVoiceOnion() ?: ""
            val ourPublicKey = keyManager.getEncryptionPublicKey()
            // CallOfferTask is the IO block of withContext; a false result means the offer was not
            // sent.
            if (!withContext(Dispatchers.IO, CallOfferTask(contact!!, callId, keyPair, ourVoiceOnion, ourPublicKey, 1))) return@launch endScreen("Failed to send call offer")
            // Both jobs run in the lifecycle scope, so they also end when the screen is destroyed.
            val poller = lifecycleScope.launch(block = VoiceCallManagerTask(callManager, 0))
            val setup = lifecycleScope.launch(block = CallSetupTask(System.currentTimeMillis(), callId, Ref.IntRef().apply { element = 1 }, contact, keyPair, ourVoiceOnion, ourPublicKey, 1))
            fun stop() {
                poller.cancel()
                setup.cancel()
            }
            // Captured so that the callbacks use the id of this call even if callId changes later.
            val placed = callId
            // Every outcome callback calls stop first, so the poller and setup jobs end whichever
            // outcome arrives.
            callManager.registerPendingOutgoingCall(
                placed, contact.voiceOnion!!, contact.getEd25519PublicKeyBytes(), contactName, public,
                { stop(); handleCallAnswered(placed, it) }, { stop(); handleCallRejected(it) },
                { stop(); handleCallBusy(contactName) }, { stop(); handleCallTimeout(contactName) },
            )
        }
    }

    /** The contact answered our offer with its ephemeral key: the call starts. */
    fun handleCallAnswered(callId: String, theirEphemeralPublicKey: ByteArray) {
        lifecycleScope.launch {
            val contact = withContext(Dispatchers.IO) {
                VeldaToDatabase.getInstance(this@VoiceCallActivity, KeyManager.getInstance(this@VoiceCallActivity).getDatabasePassphrase())
                    .contactDao().getContactById(contactId)
            }
            val ourSecret = intent.getByteArrayExtra("OUR_EPHEMERAL_SECRET_KEY")
            // Both the contact's voice address and our stored secret are needed; if either is
            // missing, the screen ends.
            if (contact?.voiceOnion == null || ourSecret == null) return@launch endScreen("Call failed")
            callManager.startCall(callId, contactId, contactName, contact.voiceOnion!!, contact.getX25519PublicKeyBytes(), theirEphemeralPublicKey, ourSecret, VoiceCallSession.CIRCUITS)
                .onFailure { endScreen("Call failed") }
        }
    }

    /**
     * The callbacks may arrive off the main thread, so runOnUiThread moves the screen change onto
     * it.
     */
    fun handleCallBusy(name: String) = runOnUiThread(VoiceCallRunnable(this, name, 0))

    fun handleCallTimeout(name: String) = runOnUiThread(VoiceCallRunnable(this, name, 1))

    /**
     * The reason is not shown; every rejection reads "Call declined".
     */
    fun handleCallRejected(reason: String) = runOnUiThread { endScreen("Call declined") }

    fun showCallState(state: CallState) {
        when (state) {
            CallState.ACTIVE -> {
                statusText.text = "Connected"
                connectionProgressBar.visibility = View.GONE
                // The call timer counts from this moment.
                callStartTime = System.currentTimeMillis()
                timerHandler.post(VoiceCallTimerTask(this, 1))
                signalQualityHandler.post(VoiceCallTimerTask(this, 2))
            }
            // The text changes, but the screen stays open.
            CallState.ENDING, CallState.ENDED -> statusText.text = "Call ended"
            else -> statusText.text = "Connecting…"
        }
    }

    /** A refusal shows as a toast, as the chat's call path shows its own, since the screen closes with it. */
    private fun endScreen(status: String) {
        ThemedToast.show(this, status)
        finish()
    }

    fun updateOngoingCallNotification(durationText: String) {
        // Without a NotificationManager the update is skipped; creating a channel that already
        // exists leaves its settings unchanged.
        val manager = getSystemService(NotificationManager::class.java) ?: return
        manager.createNotificationChannel(NotificationChannel(CALLS_CHANNEL, getString(R.string.calls), NotificationManager.IMPORTANCE_LOW))
        // The same id is used each time, so the notification is updated in place, and onDestroy
        // cancels it.
        manager.notify(
            CALL_NOTIFICATION,
            Notification.Builder(this, CALLS_CHANNEL).setSmallIcon(R.drawable.ic_launcher).setContentTitle(contactName)
                .setContentText(durationText).setOngoing(true).build()
        )
    }

    /** Lights the first quality bars (0 to 5). */
    fun updateSignalQualityBars(quality: Int) {
        val bars = findViewById<ViewGroup>(R.id.signalBars)
        // For example, quality 3 with five bars lights bars 0 to 2 fully and dims the rest to 0.2;
        // 0 or less dims them all.
        for (i in 0 until bars.childCount) bars.getChildAt(i).alpha = if (i < quality) 1f else 0.2f
    }

    override fun onDestroy() {
        // A null token removes every pending callback and message, including the repeating timer
        // and quality tasks.
        timerHandler.removeCallbacksAndMessages(null)
        signalQualityHandler.removeCallbacksAndMessages(null)
        getSystemService(NotificationManager::class.java)?.cancel(CALL_NOTIFICATION)
        if (activeInstance === this) activeInstance = null
        super.onDestroy()
    }

    companion object {
        private const val CALLS_CHANNEL = "calls"
        private const val CALL_NOTIFICATION = 997

        @JvmField
        @Volatile
        var activeInstance: VoiceCallActivity? = null

        /** End call: the active call ends for both phones; an unanswered one just closes. */
        @JvmStatic
        fun onFirstButtonClick(activity: VoiceCallActivity, view: View) {
            activity.callManager.getActiveCall()?.end("User ended call", true) ?: activity.finish()
        }

        /** Mute: the microphone stops (and starts again). */
        @JvmStatic
        fun onSecondButtonClick(activity: VoiceCallActivity, view: View) {
            // Only an active call with a recorder can be muted; otherwise the tap does nothing and
            // the muted flag is left unchanged.
            val record = activity.callManager.getActiveCall()?.takeIf { it.callState == CallState.ACTIVE }?.audioCaptureManager?.audioRecord ?: return
            activity.muted = !activity.muted
            if (activity.muted) record.stop() else record.startRecording()
            view.isSelected = activity.muted
        }

        @JvmStatic
        fun onThirdButtonClick(activity: VoiceCallActivity, view: View) {
            // The flag flips even with no session, in which case only the button state changes;
            // before the call is active, the choice is stored on the session as
            // pendingSpeakerEnabled.
            activity.speakerOn = !activity.speakerOn
            val session = activity.callManager.getActiveCall()
            if (session?.callState == CallState.ACTIVE) session.audioPlaybackManager.setSpeakerEnabled(activity.speakerOn) else session?.pendingSpeakerEnabled = activity.speakerOn
            view.isSelected = activity.speakerOn
        }

        @JvmStatic
        fun onFourthButtonClick(activity: VoiceCallActivity, view: View) {
            // true moves the whole task back even when this activity is not the task's root.
            activity.moveTaskToBack(true)
        }

        /** The contact is on another call. */
        @JvmStatic
        fun i(activity: VoiceCallActivity, name: String) = activity.endScreen("$name is busy")

        /** The contact did not answer. */
        @JvmStatic
        fun h(activity: VoiceCallActivity, name: String) = activity.endScreen("$name did not answer")
    }
}
