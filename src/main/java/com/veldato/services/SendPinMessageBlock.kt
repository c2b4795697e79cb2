/*
 * Builds a pin or unpin control message for one contact, encrypts it with that contact's send
 * chain, advances the chain in the database, and delivers the ciphertext to the contact's
 * messaging onion. The send-chain lock covers only three steps: reading the key chain, encrypting,
 * and storing the evolved key with the incremented counter. That way concurrent sends for the same
 * contact each start from the chain state the previous one saved. Network delivery runs after the
 * unlock. Any exception is logged and returned as a failure, and the finally block releases the
 * lock if a throw left it held.
 */
package com.veldato.services

import com.veldato.database.entities.getSendChainKeyBytes

internal suspend fun MessageService.sendPinMessageBlock(
        contactId: Long,
        targetMessageId: String,
        pinned: Boolean,
        targetBlobId: String?
): Result<Unit> {
        val sendChainLock = MessageService.sendChainLock(contactId)
        // A fresh owner object per call lets the finally block tell whether this call, not another
        // sender, still holds the lock.
        val lockOwner = Any()
        return try {
            val database =
                    com.veldato.database.VeldaToDatabase.getInstance(context, keyManager.getDatabasePassphrase())
            val contact =
                    database.contactDao().getContactById(contactId)
                            ?: return Result.failure(Exception("Contact not found"))

            val payload = org.json.JSONObject().apply {
                    put("target_message_id", targetMessageId)
                    // A null or blank blob id leaves the key out of the payload entirely.
                    if (!targetBlobId.isNullOrBlank()) {
                        put("target_blob_id", targetBlobId)
                    }
                    put("pinned", pinned)
            }
            // Pin control marker byte followed by the UTF-8 JSON payload
            val controlText =
                    String(
                            byteArrayOf(21) + payload.toString().toByteArray(Charsets.UTF_8),
                            Charsets.ISO_8859_1
                    )

            // The lock is taken only after the contact lookup, so a missing contact returns
            // failure without ever locking.
            sendChainLock.lock(lockOwner)
            val currentChain =
                    kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                        com.veldato.crypto.KeyChainManager.getKeyChain(context, contactId)
                    }
                            ?: throw Exception(
                                    "Key chain not found for contact ${contact.displayName}"
                            )
            val encrypted =
                    com.veldato.crypto.RustBridge.encryptMessageWithEvolution(
                            controlText,
                            currentChain.getSendChainKeyBytes(),
                            currentChain.sendCounter
                    )
            // The evolved key and the counter plus one are saved before unlocking, so the next
            // sender continues the chain. For example, counter 7 encrypts this message and 8 is
            // stored.
            database.contactKeyChainDao().updateSendChainKey(
                    contactId = contactId,
                    newSendChainKey = android.util.Base64.encodeToString(encrypted.evolvedChainKey, android.util.Base64.NO_WRAP),
                    newSendCounter = currentChain.sendCounter + 1,
                    timestamp = System.currentTimeMillis()
            )
            sendChainLock.unlock(lockOwner)

            val messagingOnion =
                    contact.messagingOnion ?: return Result.failure(Exception("No messaging onion"))
            val sent =
                    com.veldato.crypto.RustBridge.sendMessageBlob(
                            onionAddress = messagingOnion,
                            encryptedPayload = encrypted.ciphertext,
                            messageTypeByte = 3.toByte()
                    )
            if (sent) Result.success(Unit) else Result.failure(Exception("Pin control delivery failed"))
        } catch (e: Exception) {
            android.util.Log.e("MessageService", "sendPinMessage failed", e)
            Result.failure(e)
        } finally {
            if (sendChainLock.holdsLock(lockOwner)) sendChainLock.unlock(lockOwner)
        }
}
