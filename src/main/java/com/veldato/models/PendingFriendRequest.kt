package com.veldato.models

/**
 * A friend request as the requests list shows it. direction is "incoming" or "outgoing"; status
 * is "pending", "sending", "sent", "accepted" or "failed".
 */
data class PendingFriendRequest(
    val displayName: String,
    val friendRequestOnion: String,
    val direction: String,
    val status: String = "pending",
    val timestamp: Long = System.currentTimeMillis(),
    val contactCardJson: String? = null,
    val requestId: String,
    val requestBlob: String? = null,
    val ipfsCid: String? = null
)
