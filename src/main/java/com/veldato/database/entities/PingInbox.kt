package com.veldato.database.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * An incoming ping (the notice that a contact has a message waiting) and how far its download
 * has come: 0 ping seen, 1 pong sent, 2 message stored, 10 download claimed, 11 retryable
 * failure, 12 manual download.
 */
@Entity(tableName = "ping_inbox", indices = [Index("contactId", "state"), Index("state")])
data class PingInbox(
    @PrimaryKey
    val pingId: String,
    val contactId: Long,
    val state: Int,
    val firstSeenAt: Long,
    val lastUpdatedAt: Long,
    val lastPingAt: Long,
    val pingAckedAt: Long? = null,
    val pongSentAt: Long? = null,
    val msgAckedAt: Long? = null,
    val attemptCount: Int = 0,
    val pingWireBytesBase64: String? = null,
    val downloadQueuedAt: Long? = null,
    val lastPongSentAt: Long? = null
)
