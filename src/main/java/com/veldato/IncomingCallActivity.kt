package com.veldato

import android.os.Bundle
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.circuit.CallSignalParser
import app.tasks.ActivityClickListener
import com.veldato.crypto.KeyManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.veldato.R

/** An incoming call: who calls, accept or decline. */
class IncomingCallActivity : BaseActivity() {

    var callId: String = ""
    var contactId: Long = -1
    var contactName: String = ""
    var contactOnion: String = ""
    var contactX25519PublicKey: ByteArray = ByteArray(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_incoming_call)
        callId = intent.getStringExtra("CALL_ID") ?: ""
        contactId = intent.getLongExtra("CONTACT_ID", -1)
        contactName = intent.getStringExtra("CONTACT_NAME") ?: ""
        contactOnion = intent.getStringExtra("CONTACT_ONION") ?: ""
        contactX25519PublicKey = intent.getStringExtra("CONTACT_X25519_PUBLIC_KEY")?.let { Base64.decode(it, Base64.NO_WRAP) } ?: ByteArray(0)
        findViewById<TextView>(R.id.callerName).text = contactName
        val listener = ActivityClickListener(9, this)
        findViewById<View>(R.id.acceptButton).setOnClickListener(listener)
        findViewById<View>(R.id.declineButton).setOnClickListener(listener)
        findViewById<View>(R.id.acceptButton).setOnTouchListener { view, event -> e(this, view, event) }
    }

    private fun decline() {
        lifecycleScope.launch(Dispatchers.IO) {
            CallSignalParser.sendCallReject(contactX25519PublicKey, contactOnion, callId, "declined", KeyManager.getInstance(this@IncomingCallActivity).getEncryptionPublicKey())
        }
        finish()
    }

    companion object {
        @JvmStatic
        fun onViewClicked(activity: IncomingCallActivity, view: View) {
            when (view.id) {
                R.id.acceptButton -> {
                    activity.startActivity(
                        android.content.Intent(activity, VoiceCallActivity::class.java).putExtras(activity.intent).putExtra("IS_OUTGOING", false)
                    )
                    activity.finish()
                }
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
