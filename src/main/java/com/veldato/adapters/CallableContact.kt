package com.veldato.adapters

import com.veldato.database.entities.CallHistory

/** A contact that can be called (it has a voice onion), with its latest call if any. */
data class CallableContact(
    val contactId: Long,
    val contactName: String,
    val voiceOnion: String,
    val lastCall: CallHistory?,
)
