/*
 * Builds a delete request naming a target message and an optional blob, encrypts it with the
 * contact's send chain key, stores the evolved key and counter, and then delivers the ciphertext
 * to the contact's messaging onion. The per-contact send chain lock covers only reading,
 * encrypting with and advancing the key chain, so two concurrent sends cannot encrypt with the
 * same counter. Delivery happens after the lock is released, and errors are logged and returned as
 * Result.failure.
 */
package com.veldato.services

import android.util.Log
import com.veldato.crypto.RustBridge
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.getSendChainKeyBytes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Sends a delete request for a message to a contact as an encrypted control message
// over the contact's messaging onion.

suspend fun MessageService.sendDeleteMessage(
    contactId: Long,
    targetMessageId: String,
    targetBlobId: String?
): Result<Unit> {
    val sendChainLock = MessageService.sendChainLock(contactId)
    // A fresh owner token lets the finally block tell whether this call still holds the lock.
    val lockOwner = Any()
    return try {
        val dbPassphrase = keyManager.getDatabasePassphrase()
        val database = VeldaToDatabase.getDatabase(context, dbPassphrase)
        val contact = database.contactDao().getContactById(contactId)
            ?: return Result.failure(Exception("Contact not found"))

        val ctrl = we.c_2().apply {
            v("target_message_id", targetMessageId)
            // The blob id is added only when it is non-null and non-blank.
            if (!targetBlobId.isNullOrBlank()) v("target_blob_id", targetBlobId)
        }.toString()
        // Leading byte marks the payload kind
        val kindPlusPayload = byteArrayOf(20) + ctrl.toByteArray(Charsets.UTF_8)

        sendChainLock.lock(lockOwner)
        val keyChain = withContext(Dispatchers.IO) {
            database.contactKeyChainDao().getKeyChainByContactId(contactId)
        } ?: throw Exception("Key chain not found for contact ${contact.displayName}")

        val sendChainKey = keyChain.getSendChainKeyBytes()
        // ISO_8859_1 maps each byte to one char of the same value, so the kind byte and the UTF-8
        // bytes fit into a String one to one.
        val encResult = RustBridge.encryptMessageWithEvolution(
            String(kindPlusPayload, Charsets.ISO_8859_1), sendChainKey, keyChain.sendCounter
        )
        // The counter advances by one per message: a chain at counter 7 encrypts with 7 and stores
        // 8 with the evolved key.
        database.contactKeyChainDao().updateSendChainKey(
            contactId, android.util.Base64.encodeToString(encResult.evolvedChainKey, android.util.Base64.NO_WRAP),
            keyChain.sendCounter + 1, System.currentTimeMillis()
        )
        sendChainLock.unlock(lockOwner)

        val messagingOnion = contact.messagingOnion
            ?: return Result.failure(Exception("No messaging onion"))
        val ok = RustBridge.sendMessageBlob(messagingOnion, encResult.ciphertext, 3)
        if (!ok) return Result.failure(Exception("Delete control delivery failed"))
        Result.success(Unit)
    } catch (e: Exception) {
        Log.e("MessageService", "sendDeleteMessage failed", e)
        Result.failure(e)
    } finally {
        // This releases the lock only when an exception skipped the earlier unlock.
        if (sendChainLock.holdsLock(lockOwner)) sendChainLock.unlock(lockOwner)
    }
}
