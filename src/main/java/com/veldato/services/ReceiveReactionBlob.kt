package com.veldato.services

import com.veldato.database.entities.Contact

/**
 * Receive a reaction blob. Reactions are routed through
 * [MessageService.receiveMessage] with `messageType = "REACTION"`.
 */
internal suspend fun DownloadMessageService.receiveReactionBlob(
    messageService: MessageService,
    encryptedMessageBase64: String,
    senderPublicKey: ByteArray,
    contact: Contact,
    pingId: String
): Result<Any?> = messageService.receiveMessage(
    encryptedMessageBase64 = encryptedMessageBase64,
    senderX25519PublicKey = senderPublicKey,
    senderOnionAddress = contact.messagingOnion ?: "",
    messageType = "REACTION",
    pingId = pingId
)
