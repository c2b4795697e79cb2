package com.veldato.adapters

/**
 * Display item for a group member and their role.
 * accepted = false means the member has not accepted yet.
 * isMuted = true means this member is muted.
 */
data class GroupMemberItem(
    val pubkeyHex: String,
    val deviceIdHex: String = "",
    val displayName: String,
    val role: String,
    val isMe: Boolean,
    val accepted: Boolean = true,
    val isMuted: Boolean = false,
    val profilePhotoBase64: String? = null
)
