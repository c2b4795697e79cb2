package com.veldato.services

import com.veldato.database.entities.Contact

/**
 * Receive a profile-update blob. Profile-update envelopes are routed through
 * [MessageService.receiveMessage] with `messageType = "PROFILE_UPDATE"`. No
 * download-service-specific DB writes are done here.
 */
internal suspend fun DownloadMessageService.receiveProfileUpdateBlob(
    messageService: MessageService,
    encryptedMessageBase64: String,
    senderPublicKey: ByteArray,
    contact: Contact,
    pingId: String
): Result<Any?> = messageService.receiveMessage(
    encryptedMessageBase64 = encryptedMessageBase64,
    senderX25519PublicKey = senderPublicKey,
    senderOnionAddress = contact.messagingOnion ?: "",
    messageType = "PROFILE_UPDATE",
    pingId = pingId
)
