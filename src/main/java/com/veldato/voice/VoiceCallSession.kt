package com.veldato.voice

import android.content.Context

/** One call with one contact: its id, the contact's voice onion and its state. */
class VoiceCallSession(
    val context: Context,
    val callId: String,
    val contactVoiceOnion: String,
) {
    @Volatile
    var ended = false
        private set

    /** The call is over; later signals for it are ignored. */
    fun markEnded() {
        ended = true
    }
}
