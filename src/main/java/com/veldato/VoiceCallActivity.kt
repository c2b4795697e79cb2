package com.veldato

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.veldato.voice.VoiceCallSession
import org.veldato.R
import java.util.UUID

/** A voice call with one contact over the contact's voice onion. */
class VoiceCallActivity : BaseActivity() {

    private var session: VoiceCallSession? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voice_call)
        val outgoing = intent.getBooleanExtra("IS_OUTGOING", true)
        session = VoiceCallSession(this, intent.getStringExtra("CALL_ID") ?: UUID.randomUUID().toString(), intent.getStringExtra("VOICE_ONION") ?: "")
        findViewById<TextView>(R.id.contactName).text = intent.getStringExtra("CONTACT_NAME") ?: ""
        findViewById<TextView>(R.id.callStatus).text = if (outgoing) "Calling…" else "Connecting…"
        findViewById<View>(R.id.endCallButton).setOnClickListener { finish() }
    }

    override fun onDestroy() {
        session?.markEnded()
        super.onDestroy()
    }
}
