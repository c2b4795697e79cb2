package com.veldato.database.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A friend request on its way (phase 1 request, phase 2 acceptance, phase 3 confirmation), kept
 * until it completes; a sender leases the row (leaseToken, leaseExpiresAt) while it works on it.
 */
@Entity(
    tableName = "pending_friend_requests",
    indices = [
        Index("recipientOnion"),
        Index("phase"),
        Index("needsRetry"),
        Index(value = ["needsRetry", "isCompleted", "isFailed", "nextRetryAt", "leaseExpiresAt"], name = "index_pending_friend_requests_due")
    ]
)
data class PendingFriendRequest(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val recipientOnion: String,
    val recipientPin: String? = null,
    val phase: Int,
    val direction: String,
    val needsRetry: Boolean = true,
    val isCompleted: Boolean = false,
    val isFailed: Boolean = false,
    val lastSentAt: Long? = null,
    val nextRetryAt: Long = 0,
    val retryCount: Int = 0,
    val phase1PayloadJson: String? = null,
    val phase2PayloadBase64: String? = null,
    val contactCardJson: String? = null,
    val hybridSharedSecretBase64: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
    val completedAt: Long? = null,
    val contactId: Long? = null,
    val leaseToken: String? = null,
    val leaseExpiresAt: Long = 0
)
