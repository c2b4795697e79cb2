package com.veldato.models

/** One row of the chats list: a contact's conversation, or a pinned group's. */
data class Chat(
    val id: String,
    val nickname: String,
    val unreadCount: Int,
    val isOnline: Boolean,
    val avatarInitial: String,
    val address: String,
    val lastMessage: String?,
    val time: String,
    val status: Int,
    val isSentByMe: Boolean,
    val lastMessageTimestamp: Long,
    val pingDelivered: Boolean,
    val messageDelivered: Boolean,
    val isPinned: Boolean,
    val profilePhotoBase64: String?,
    val isGroup: Boolean = false,
    val groupId: String? = null,
    val memberCount: Int = 0
)
