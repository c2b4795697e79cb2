package com.veldato.services

import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Message

/**
 * Persists the evolved send chain key and incremented send counter for the
 * contact, then inserts the sent [Message] row and returns its id.
 */
suspend fun saveSentImageMessage(
    database: VeldaToDatabase,
    contactId: Long,
    evolvedKeyBase64: String,
    newSendCounter: Long,
    message: Message
): Long {
    // The key chain is advanced before the insert, so it stays advanced even if inserting the
    // message throws.
    database.contactKeyChainDao().updateSendChainKey(
        contactId,
        evolvedKeyBase64,
        newSendCounter,
        System.currentTimeMillis()
    )
    return database.messageDao().insertMessage(message)
}
