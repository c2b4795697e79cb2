package com.veldato.services

import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Message

/**
 * Helper suspend invoked by sendStickerMessage.
 *
 *  1. persist the new sending-chain key + bumped counter
 *  2. insert the [Message] row
 *
 * Returns the inserted row id for downstream lookups.
 */
internal suspend fun savedMessageIdLambda(
    database: VeldaToDatabase,
    contactId: Long,
    evolvedChainKeyBase64: String,
    newSendCounter: Long,
    message: Message
): Long {
    // The key update comes first, so the counter stays used even if the insert below throws.
    database.contactKeyChainDao().updateSendChainKey(
        contactId,
        evolvedChainKeyBase64,
        newSendCounter,
        System.currentTimeMillis()
    )
    // The inserted row id is returned for later lookups.
    return database.messageDao().insertMessage(message)
}
