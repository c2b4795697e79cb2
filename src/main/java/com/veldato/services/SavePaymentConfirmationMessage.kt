/*
 * Stores an outgoing payment confirmation and advances the contact's send-chain key and counter
 * together in one Room transaction, returning the new message's row id.
 */
package com.veldato.services

import androidx.room.withTransaction
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Message

internal suspend fun savePaymentConfirmationMessage(
    database: VeldaToDatabase,
    contactId: Long,
    evolvedChainKeyBase64: String,
    newSendCounter: Long,
    confirmation: Message
): Long {
    // If the insert throws, the transaction rolls back the key update, so the chain does not
    // advance unless its message is stored.
    return database.withTransaction {
        database.contactKeyChainDao().updateSendChainKey(
            contactId,
            evolvedChainKeyBase64,
            newSendCounter,
            System.currentTimeMillis()
        )
        // The row id returned here becomes the function's result.
        database.messageDao().insertMessage(confirmation)
    }
}
