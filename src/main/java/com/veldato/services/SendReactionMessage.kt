/*
 * Sends an emoji reaction, or its removal, to one contact as an encrypted message blob. The
 * reaction is written as JSON and encrypted with the contact's send chain key and counter. The
 * evolved key and next counter are saved while the per-contact send lock is held. The reaction is
 * then stored locally, sent to the contact's messaging onion, and announced to the UI by
 * broadcast. Failures are returned as Result.failure rather than thrown.
 */
package com.veldato.services

import android.content.Intent
import android.util.Base64
import android.util.Log
import com.veldato.crypto.RustBridge
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.MessageReaction
import com.veldato.database.entities.getSendChainKeyBytes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun MessageService.sendReactionMessage(
        contactId: Long,
        targetMessageId: String,
        emoji: String,
        present: Boolean,
        targetBlobMessageId: String? = null
    ): Result<Unit> {
        // The lock is per contact, and the fresh lockOwner object marks this call as the holder so
        // the finally block can tell whether it must still release it.
        val sendChainLock = MessageService.sendChainLock(contactId)
        val lockOwner = Any()
        return try {
            val databasePassphrase = keyManager.getDatabasePassphrase()
            val database = VeldaToDatabase.getInstance(context, databasePassphrase)

            val contact = database.contactDao().getContactById(contactId)
                ?: return Result.failure(Exception("Contact not found"))

            val senderKeyBase64 = Base64.encodeToString(keyManager.getSigningPublicKey(), Base64.NO_WRAP)
            val payload = JSONObject().apply {
                put("target_message_id", targetMessageId)
                // The blob id is added only when it is non-null and not blank.
                if (!targetBlobMessageId.isNullOrBlank()) {
                    put("target_blob_id", targetBlobMessageId)
                }
                put("emoji", emoji)
                put("present", present)
                put("updated_at", System.currentTimeMillis())
            }.toString()

            // The lock covers reading the key chain through saving its evolved state, so two sends
            // to one contact cannot encrypt with the same counter.
            sendChainLock.lock(lockOwner)
            val keyChain = withContext(Dispatchers.IO) {
                database.contactKeyChainDao().getKeyChainByContactId(contactId)
            } ?: throw Exception("Key chain not found for contact ${contact.displayName}")

            // Type byte 0x10 is prepended to the payload and also passed when sending the blob
            val paddedPayload = (byteArrayOf(0x10) + payload.toByteArray(Charsets.UTF_8)).toString(Charsets.ISO_8859_1)
            // ISO_8859_1 maps each byte to one char, so the 0x10 prefix and the UTF-8 bytes
            // survive the round trip into a String unchanged.
            val encryptionResult = RustBridge.encryptMessageWithEvolution(
                message = paddedPayload,
                chainKey = keyChain.getSendChainKeyBytes(),
                messageCounter = keyChain.sendCounter
            )
            val encryptedPayload = encryptionResult.ciphertext
            val evolvedSendChainKey = Base64.encodeToString(encryptionResult.evolvedChainKey, Base64.NO_WRAP)
            // A chain at counter 5 encrypts this message with 5 and stores 6 for the next send.
            val newSendCounter = keyChain.sendCounter + 1
            val sendKeyTimestamp = System.currentTimeMillis()
            database.contactKeyChainDao().updateSendChainKey(
                contactId,
                evolvedSendChainKey,
                newSendCounter,
                sendKeyTimestamp
            )
            // Released early so the database upsert and network send below run without holding the
            // chain.
            sendChainLock.unlock(lockOwner)

            // The reaction is stored before delivery is attempted.
            database.messageReactionDao().upsert(
                MessageReaction(
                    contactId = contactId,
                    targetMessageId = targetMessageId,
                    reactorPubKey = senderKeyBase64,
                    emoji = emoji,
                    isRemoved = !present,
                    updatedAt = System.currentTimeMillis()
                )
            )

            // A null onion becomes an empty string, which the blank check rejects.
            val contactOnion = contact.messagingOnion ?: ""
            if (contactOnion.isBlank()) {
                return Result.failure(Exception("Contact has no messaging onion"))
            }

            val sent = RustBridge.sendMessageBlob(contactOnion, encryptedPayload, 0x10)
            if (!sent) {
                return Result.failure(Exception("Reaction delivery failed"))
            }

            val uiIntent = Intent("com.veldato.MESSAGE_RECEIVED").apply {
                setPackage(context.packageName)
                putExtra("CONTACT_ID", contactId)
            }
            context.sendBroadcast(uiIntent)
            Result.success(Unit)
        } catch (e: Exception) {
            Log.e("MessageService", "Failed to send reaction message", e)
            Result.failure(e)
        } finally {
            // On the normal path the lock was already released; this only releases it after an
            // exception or early return while it was held.
            if (sendChainLock.holdsLock(lockOwner)) sendChainLock.unlock(lockOwner)
        }
    }
