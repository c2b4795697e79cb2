/*
 * Sends an image message to one contact. It builds a nonce-based message ID and encrypts a type
 * byte plus the image bytes with the contact's send chain key and counter. It signs the message
 * ID, writes the image to a locally encrypted file, and commits the message row and the evolved
 * chain key in one transaction. The per-contact send-chain lock is held from loading the chain
 * until that commit, and the finally block frees it. After saving, it notifies the caller,
 * broadcasts NEW_PING and tries the fast send, using a fallback ping if that fails.
 */
package com.veldato.services

import android.content.Intent
import android.util.Base64
import android.util.Log
import com.veldato.crypto.KeyChainManager
import com.veldato.crypto.RustBridge
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Message
import com.veldato.database.entities.getSendChainKeyBytes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.room.withTransaction
import java.io.File
import java.security.MessageDigest

private const val TAG = "MessageService"

/**
 * Returns a failure Result instead of throwing. Decoding, encryption, file and database errors are
 * all caught below, so only a success Result means the row was saved.
 */
internal suspend fun MessageService.sendImageMessageBody(
        contactId: Long,
        imageBase64: String,
        selfDestructDurationMs: Long? = null,        // Null = no self-destruct
        onMessageSaved: ((Message) -> Unit)? = null
    ): Result<Message> {
        val sendChainLock = MessageService.sendChainLock(contactId)
        // A fresh token per call, so holdsLock in the finally block only matches a hold taken by
        // this call.
        val lockOwner = Any()
        return try {
            val dbPassphrase = keyManager.getDatabasePassphrase()
            val database = VeldaToDatabase.getInstance(context, dbPassphrase)

            // Get contact and keys
            val contact = database.contactDao().getContactById(contactId)
                ?: return Result.failure(Exception("Contact not found"))

            val recipientOnion = contact.messagingOnion
            val myPublicKey = keyManager.getSigningPublicKey()
            val myPrivateKey = keyManager.getSigningKeyBytes()
            val myPublicKeyBase64 = Base64.encodeToString(myPublicKey, Base64.NO_WRAP)

            // =========================================================================
            // GENERATE NONCE AND DETERMINISTIC MESSAGE ID
            // =========================================================================

            val messageNonce = MessageService.generateMessageNonce()
            val messageId = MessageService.generateDeterministicMessageId(
                messageText = imageBase64,
                senderPublicKey = myPublicKeyBase64,
                receiverPublicKey = contact.publicKeyBase64,
                messageNonce = messageNonce
            )
            // Malformed Base64 throws here, before the lock is taken, and ends up as a failure
            // Result.
            val imageBytes = Base64.decode(imageBase64, Base64.NO_WRAP)

            // =========================================================================
            // ENCRYPT IMAGE MESSAGE (chain-based key evolution)
            // =========================================================================

            sendChainLock.lock(lockOwner)
            // Load the contact's key chain
            val chainEntity = withContext(Dispatchers.IO) {
                // Loaded under the lock, so two sends to the same contact cannot read the same key
                // and counter.
                KeyChainManager.getKeyChain(context, contactId)
            } ?: throw Exception("Key chain not found for contact ${contact.displayName} (ID: $contactId)")
            val currentChainKey = chainEntity.getSendChainKeyBytes()

            // Get current message counter for key evolution
            val sendCounter = chainEntity.sendCounter

            // Encrypt and evolve the chain key
            // Prepend message type byte (0x02 for IMAGE)
            val messageBytes = byteArrayOf(0x02) + imageBytes

            // Rust FFI takes the plaintext as a String
            val rustEncryptStringResult = String(messageBytes, Charsets.ISO_8859_1)
            // Encrypts with the current chain key and counter. The result carries both the
            // ciphertext and the next chain key.
            val encryptResult = RustBridge.encryptMessageWithEvolution(
                rustEncryptStringResult,
                currentChainKey,
                sendCounter
            )

            val encrypted = encryptResult.ciphertext
            // Becomes the stored send chain key for the next message to this contact.
            val evolvedReceiveKey = encryptResult.evolvedChainKey

            // Counter stored with the evolved key (advance ratchet for next message)
            val newCounter = sendCounter + 1

            // =========================================================================
            // SIGN MESSAGE
            // =========================================================================

            val encryptedBase64 = Base64.encodeToString(encrypted, Base64.NO_WRAP)
            // Takes 24 bytes at offsets 9 through 32 inclusive. A ciphertext shorter than 33 bytes
            // throws, and the send fails.
            val messageHashBytes = encrypted.sliceArray(9..32)

            val messageHashBase64 = Base64.encodeToString(messageHashBytes, Base64.NO_WRAP)

            // Signs the message ID followed by the current millisecond time, as text bytes.
            val imageMessageBytes = (messageId + System.currentTimeMillis()).toByteArray()
            val imageMessageSignatureBytes = RustBridge.signData(imageMessageBytes, myPrivateKey)
            val signature = Base64.encodeToString(imageMessageSignatureBytes, Base64.NO_WRAP)

            val timestamp = System.currentTimeMillis()
            // Converts to fractional seconds, for example 30000 ms becomes 30.0. A null duration
            // stays null, meaning no self-destruct.
            val selfDestructDurationSeconds = selfDestructDurationMs?.let { it / 1000.0 }

            // =========================================================================
            // CREATE DATABASE ENTRY (Store image in encrypted file)
            // =========================================================================

            val pingId = MessageService.generatePingId()
            // Blob ID derived from the SHA-256 of the ciphertext
            val ciphertextHashBase64 = Base64.encodeToString(
                MessageDigest.getInstance("SHA-256").digest(encrypted),
                Base64.NO_WRAP
            )
            // A SHA-256 digest is 44 Base64 characters. Only the first 28 are kept, giving an ID
            // such as "blob_" plus 28 characters.
            val blobId = "blob_" + ciphertextHashBase64.take(28)

            // Encrypt image data and write to file
            val imageMessagesDir = File(context.filesDir, "image_messages")
            // mkdirs returns false when the folder already exists, which is fine here.
            imageMessagesDir.mkdirs()
            val imageFile = File(imageMessagesDir, "${safeAttachmentFileName(messageId)}.enc")
            // The image is kept on disk under the key manager's own encryption. The row stores
            // only this file's path.
            val encryptedImageData = keyManager.encryptImageFile(imageBytes)
            imageFile.writeBytes(encryptedImageData)
            val imageFilePath = imageFile.absolutePath

            // Create the outgoing message entry
            val message = Message(
                contactId = contactId,
                messageId = messageId,
                encryptedContent = "",  // No text content for image message
                isSentByMe = true,
                timestamp = timestamp,
                status = 5,
                signatureBase64 = signature,
                nonceBase64 = messageHashBase64,
                messageNonce = messageNonce,
                encryptedPayload = encryptedBase64,
                messageType = "IMAGE",
                attachmentData = imageFilePath,      // Image bytes live in the encrypted file
                attachmentType = "image",
                pingDelivered = false,
                pingId = pingId,
                pingTimestamp = timestamp,
                retryCount = 0,
                lastRetryTimestamp = timestamp,
                correlationId = blobId,
                selfDestructTtl = selfDestructDurationSeconds
            )

            val evolvedKeyB64 = Base64.encodeToString(evolvedReceiveKey, Base64.NO_WRAP)
            // The insert and the chain-key update commit together, so the stored key and counter
            // only advance with a saved message. For example, counter 7 is stored as 8.
            val messageId2 = database.withTransaction {
                val savedId = database.messageDao().insertMessage(message)
                database.contactKeyChainDao().updateSendChainKey(
                    contactId,
                    evolvedKeyB64,
                    newCounter
                )
                savedId
            }
            // Released as soon as the chain state is committed. The callback, broadcast and
            // network send below run without the lock.
            sendChainLock.unlock(lockOwner)
            // Copies in the row ID returned by the insert.
            val savedMessage = message.copy(id = messageId2)

            // Notify caller
            onMessageSaved?.invoke(savedMessage)

            val intent = Intent("com.veldato.NEW_PING")
            // Setting the package restricts delivery to this app's own receivers.
            intent.setPackage(context.packageName)
            intent.putExtra("CONTACT_ID", contactId)
            context.sendBroadcast(intent)

            // If applyFastSendResult returns false, a fallback ping is sent for the saved message.
            if (!applyFastSendResult(database, savedMessage, contact, encrypted, 0x09, "FAST_MODE image")) {
                sendFallbackPingAfterFastFailure(savedMessage, "FAST_MODE image")
            }

            // Returned once the row is saved, whichever send path ran.
            Result.success(savedMessage)

        } catch (e: Exception) {
            Log.e(TAG, "Failed to send image message", e)
            Result.failure(e)
        } finally {
            // Only reached while locked if a step between lock and unlock threw.
            if (sendChainLock.holdsLock(lockOwner)) sendChainLock.unlock(lockOwner)
        }
    }
