package com.veldato.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A message key kept for a message that arrived out of order. */
@Entity(tableName = "skipped_message_keys")
data class SkippedMessageKey(
    @PrimaryKey
    val id: String,
    val contactId: Long,
    val sequence: Long,
    val messageKey: ByteArray,
    val timestamp: Long
)
