package com.veldato.models

/** A friend request read from an invite (QR code or typed): who sent it and how to reach them. */
data class FriendRequest(
    val displayName: String,
    val friendRequestOnion: String,
    val pin: String
)
