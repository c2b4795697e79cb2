package com.veldato.services

import androidx.room.withTransaction

import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Contact
import com.veldato.database.entities.Message

private suspend fun TorService.saveIncomingMessage(
    database: VeldaToDatabase,
    messageId: String,
    now: Long,
    messageType: String,
    reactionTargetMessageId: String?,
    reactionEmoji: String?,
    reactionPresent: Boolean,
    contact: Contact,
    reactionUpdatedAt: Long,
    message: Message,
    downloadPingId: String?
): Long {

    // Atomic save: receipt ID, reaction and message are written in one transaction
    return database.withTransaction {
        // Insert received messageId into replay protection table INSIDE same transaction
        val receivedId = com.veldato.database.entities.ReceivedId(
            receivedId = messageId,
            idType = "MESSAGE",
            receivedTimestamp = now
        )
        // Records the id in the same transaction, so the replay check and the saved rows cannot
        // disagree.
        val receivedInserted = database.receivedIdDao().insertReceivedId(receivedId)
        // A -1 result means the id is already stored; throwing aborts the whole transaction, so no
        // reaction, message or ping change is written.
        if (receivedInserted == -1L) {
            // Duplicate detected - ROLLBACK TRANSACTION (no message save)
            throw TorService.DuplicateMessageException(messageId)
        }

        // Reaction side effect runs in the same transaction as the dedup insert and message insert.
        if (messageType == "REACTION" && !reactionTargetMessageId.isNullOrBlank()) {
            // Only reactions with a non-blank target touch the reaction table; the message row
            // below is inserted either way.
            database.messageReactionDao().upsert(
                com.veldato.database.entities.MessageReaction(
                    contactId = contact.id,
                    targetMessageId = reactionTargetMessageId,
                    reactorPubKey = contact.publicKeyBase64,
                    emoji = reactionEmoji ?: "",
                    isRemoved = !reactionPresent,
                    updatedAt = reactionUpdatedAt
                )
            )
        }

        // Save encrypted message in the same transaction
        val messageDbId = database.messageDao().insertMessage(message)
        // A null ping id skips the ping inbox update; the message is still stored.
        if (downloadPingId != null) {
            // Advance the ping inbox entry to the message-stored state
            database.pingInboxDao().transitionToMsgStored(downloadPingId, now)
        }
        // The row id from insertMessage is the value returned from the transaction.
        messageDbId
    }
}
