package com.veldato.services

import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Contact
import com.veldato.database.entities.ReceivedId

/**
 * Receive a sticker blob through [MessageService.receiveMessage] with `messageType = "STICKER"`,
 * then mark the ping as stored and record the blob's message id as received.
 */
internal suspend fun DownloadMessageService.receiveStickerBlob(
    database: VeldaToDatabase,
    pingId: String,
    messageService: MessageService,
    encryptedMessageBase64: String,
    senderPublicKey: ByteArray,
    contact: Contact,
    messageId: String
): Result<Any?> {
    // DB-first guard: if already stored, transition to MSG_STORED and return
    val existing = database.messageDao().getMessageByPingId(pingId)
    // A stored message already exists for this ping, so the ping state is still moved to stored
    // and its wire bytes cleared, without calling receiveMessage a second time.
    if (existing != null) {
        val now = System.currentTimeMillis()
        database.pingInboxDao().transitionToMsgStored(pingId, now)
        database.pingInboxDao().clearPingWireBytes(pingId, now)
        return Result.success(existing)
    }

    val result = messageService.receiveMessage(
        encryptedMessageBase64 = encryptedMessageBase64,
        senderX25519PublicKey = senderPublicKey,
        senderOnionAddress = contact.messagingOnion ?: "",
        messageType = "STICKER",
        pingId = pingId
    )
    // On failure the ping state and wire bytes stay as they were, so the bytes remain available
    // for another attempt.
    if (result.isFailure) return result

    val saved = result.getOrNull()
    val now = System.currentTimeMillis()
    database.pingInboxDao().transitionToMsgStored(pingId, now)
    database.pingInboxDao().clearPingWireBytes(pingId, now)
    // The received-id row is written only after a fresh store, never on the early-return path
    // above.
    database.receivedIdDao().insertReceivedId(
        ReceivedId(receivedId = messageId, idType = "MESSAGE", receivedTimestamp = now)
    )
    return Result.success(saved)
}
