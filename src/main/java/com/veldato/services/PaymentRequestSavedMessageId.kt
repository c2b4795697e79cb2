/*
 * Stores the evolved send chain key with its new counter, then inserts the message and returns its
 * row ID. Both writes run without a transaction here, so keeping them atomic falls to the caller.
 */
package com.veldato.services

import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Message

internal suspend fun paymentRequestSavedMessageId(
    database: VeldaToDatabase,
    contactId: Long,
    evolvedSendChainKeyBase64: String,
    newSendCounter: Long,
    savedMessage: Message
): Long {
    val keyChainDao = database.contactKeyChainDao()
    keyChainDao.updateSendChainKey(
        contactId = contactId,
        newSendChainKey = evolvedSendChainKeyBase64,
        newSendCounter = newSendCounter,
        timestamp = System.currentTimeMillis()
    )
    val messageDao = database.messageDao()
    return messageDao.insertMessage(savedMessage)
}
