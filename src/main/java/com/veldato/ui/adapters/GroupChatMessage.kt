package com.veldato.ui.adapters

/** One line of a group chat: a member's message, a sticker, or a system notice. */
data class GroupChatMessage(
    val messageId: String,
    val senderPubkeyHex: String,
    val senderName: String,
    val text: String,
    val timestamp: Long,
    val isMine: Boolean,
    val isSystem: Boolean = false,
    val stickerPath: String? = null,
)
