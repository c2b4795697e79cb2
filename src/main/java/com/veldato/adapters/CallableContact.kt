package com.veldato.adapters

import com.veldato.database.entities.CallHistory

/** A contact to call (its voice onion, empty when it has none), with its latest call if any. */
data class CallableContact(
    val contactId: Long,
    val displayName: String,
    val voiceOnion: String,
    val lastCall: CallHistory?,
)
