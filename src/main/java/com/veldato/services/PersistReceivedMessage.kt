/*
 * Saves a received message. When the caller flags an update, it first stores the advanced receive
 * chain key, Base64-encoded, together with its counter and the current time.
 */
package com.veldato.services

import android.util.Base64
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Contact
import com.veldato.database.entities.Message

private suspend fun persistReceivedMessage(
    needsChainKeyUpdate: Boolean,
    database: VeldaToDatabase,
    contact: Contact,
    newReceiveChainKey: ByteArray,
    newReceiveCounter: Long,
    savedMessage: Message
): Long {
    if (needsChainKeyUpdate) {
        database.contactKeyChainDao().updateReceiveChainKey(
            contact.id,
            Base64.encodeToString(newReceiveChainKey, 2),
            newReceiveCounter,
            System.currentTimeMillis()
        )
    }
    // Returns insertMessage's Long result unchanged.
    return database.messageDao().insertMessage(savedMessage)
}
