package com.veldato

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import app.tasks.ActivityClickListener
import app.tasks.IncomingCallTask
import com.veldato.utils.ThemedToast
import com.veldato.voice.VoiceCallManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.veldato.R

/** An incoming call: who calls, accept or decline. */
class IncomingCallActivity : BaseActivity() {

    var callId: String = ""
    var contactId: Long = -1
    var contactName: String = ""
    var contactOnion: String = ""
    var contactX25519PublicKey: ByteArray = ByteArray(0)

    /**
     * The call speaks through the microphone, so it is answered once that is allowed (unless the ring
     * ended meanwhile); refused, it keeps ringing.
     */
    private val micPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (!granted) ThemedToast.show(this, "Microphone permission needed") else if (!isFinishing) accept()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_incoming_call)
        callId = intent.getStringExtra("CALL_ID") ?: ""
        contactId = intent.getLongExtra("CONTACT_ID", -1)
        contactName = intent.getStringExtra("CONTACT_NAME") ?: ""
        contactOnion = intent.getStringExtra("CONTACT_ONION") ?: ""
        contactX25519PublicKey = intent.getByteArrayExtra("CONTACT_X25519_PUBLIC_KEY") ?: ByteArray(0)
        findViewById<TextView>(R.id.callerName).text = contactName
        val listener = ActivityClickListener(9, this)
        findViewById<View>(R.id.acceptButton).setOnClickListener(listener)
        findViewById<View>(R.id.declineButton).setOnClickListener(listener)
        findViewById<View>(R.id.acceptButton).setOnTouchListener(app.tasks.DispatchTouchListener(1, this))
        // Back sends the ringing screen to the background; the ring still ends answered, declined or missed.
        onBackPressedDispatcher.addCallback(this, object : androidx.activity.OnBackPressedCallback(true) {
            override fun handleOnBackPressed() { moveTaskToBack(true) }
        })
        // On another call the caller hears busy; unanswered, the ring ends as a missed call.
        if (VoiceCallManager.getInstance(this).getActiveCall() != null) return endWith(1)
        ringTimeout.postDelayed({ endWith(2) }, VoiceCallManager.CALL_TIMEOUT_MS)
    }

    /** Runs the IncomingCallTask (1 busy, else missed), then closes. */
    private fun endWith(kind: Int) {
        lifecycleScope.launch {
            withContext(Dispatchers.IO) { IncomingCallTask(this@IncomingCallActivity, kind).execute() }
            finish()
        }
    }

    private val ringTimeout = android.os.Handler(android.os.Looper.getMainLooper())

    private fun decline() {
        ringTimeout.removeCallbacksAndMessages(null)
        lifecycleScope.launch(Dispatchers.IO) { IncomingCallTask(this@IncomingCallActivity, 0).execute() }
    }

    private fun accept() {
        ringTimeout.removeCallbacksAndMessages(null)
        startActivity(android.content.Intent(this, VoiceCallActivity::class.java).putExtras(intent).putExtra("IS_OUTGOING", false))
        finish()
    }

    override fun onDestroy() {
        ringTimeout.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun onViewClicked(activity: IncomingCallActivity, view: View) {
            when (view.id) {
                R.id.acceptButton -> activity.micPermission.launch(android.Manifest.permission.RECORD_AUDIO)
                else -> activity.decline()
            }
        }

        /** Pressing the accept button lights it; the click does the rest. */
        @JvmStatic
        fun e(activity: IncomingCallActivity, view: View, event: MotionEvent): Boolean {
            view.isPressed = event.actionMasked == MotionEvent.ACTION_DOWN
            return false
        }
    }
}
