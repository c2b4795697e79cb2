package com.veldato.services

import android.content.Context
import android.content.Intent
import android.util.Base64
import android.util.Log
import androidx.room.withTransaction
import com.veldato.crypto.RustBridge
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Message
import com.veldato.database.entities.getSendChainKeyBytes
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Service for sending encrypted messages
 */
class MessageService(private val context: Context) {

    companion object {
        private const val TAG = "MessageService"

        /**
         * Generate a unique deterministic message ID
         * Includes timestamp and nanoSequence for uniqueness even with identical message content
         */
        fun generateDeterministicMessageId(
            messageText: String,
            senderPublicKey: String,
            receiverPublicKey: String,
            messageNonce: Long
        ): String {
            // The wall clock and nanoTime are mixed in, so identical inputs produce different IDs
            // on each call and the ID cannot be recomputed from the arguments.
            val timestamp = System.currentTimeMillis()
            val nanoSeq = System.nanoTime()

            // Combine message content with timestamp and nanoSequence for uniqueness
            val combined = messageText + senderPublicKey + receiverPublicKey +
                    messageNonce + timestamp + nanoSeq

            val hash = MessageDigest.getInstance("SHA-256")
                .digest(combined.toByteArray())

            return Base64.encodeToString(hash, Base64.NO_WRAP)
        }

        /**
         * Generate a unique ping ID for fast mode messages
         * Format: SHA256(random + timestamp + nanoSequence)
         * Returns full 32-char ping ID
         */
        fun generatePingId(): String {
            val random = ByteArray(16)
            java.security.SecureRandom().nextBytes(random)
            val timestamp = System.currentTimeMillis()
            val nanoSeq = System.nanoTime()

            val combined = random.joinToString("") { "%02x".format(it) } + timestamp + nanoSeq
            val hash = MessageDigest.getInstance("SHA-256").digest(combined.toByteArray())

            // The 32-byte digest encodes to 44 Base64 chars, and only the first 32 are kept.
            return Base64.encodeToString(hash, Base64.NO_WRAP).take(32)
        }

        /**
         * Determine if a message type is eligible for fast mode
         */
        fun isFastModeEligible(messageType: String): Boolean {
            // Only these three types qualify, and any other string returns false.
            return when (messageType) {
                "TEXT", "SELF_DESTRUCT", "PRIVATE_IMAGE" -> true
                else -> false
            }
        }

        /**
         * Generate a message nonce from the nanosecond clock and cryptographic randomness
         */
        fun generateMessageNonce(): Long {
            val timestamp = System.nanoTime()  // Nanosecond precision
            val random = java.security.SecureRandom().nextLong()

            // The XOR can produce any Long value, including negative ones.
            return timestamp xor random
        }
    }

    private val keyManager = KeyManager.getInstance(context)

    /**
     * Encrypt a text message with the contact's send chain, store it and schedule its delivery.
     * Returns the saved message, or a failure if the contact, its key chain or encryption fails.
     */
    suspend fun sendMessage(
        contactId: Long,
        plaintext: String,
        replyToMessageId: String?,
        isEditMessage: Boolean,
        selfDestructDurationMs: Long?,
        correlationId: String?,
        enableReadReceipt: Boolean,
        onMessageSaved: ((Message) -> Unit)?
    ): Result<Message> = withContext(Dispatchers.IO) {
        try {
            val dbPassphrase = keyManager.getDatabasePassphrase()
            val database = VeldaToDatabase.getInstance(context, dbPassphrase)

            // A missing contact returns a failure before any key or message work.
            val contact = database.contactDao().getContactById(contactId)
                ?: return@withContext Result.failure(Exception("Contact not found"))

            val ourSigningPublicKey = keyManager.getSigningPublicKey()
            val ourSigningPrivateKey = keyManager.getSigningKeyBytes()
            val ourPublicKeyBase64 = Base64.encodeToString(ourSigningPublicKey, Base64.NO_WRAP)

            val messageNonce = generateMessageNonce()
            val messageId = generateDeterministicMessageId(
                plaintext,
                ourPublicKeyBase64,
                contact.publicKeyBase64,
                messageNonce
            )

            // A missing key chain throws, and the outer catch returns it as a failure.
            val keyChain = withContext(Dispatchers.IO) {
                VeldaToDatabase.getInstance(context, KeyManager.getInstance(context).getDatabasePassphrase())
                    .contactKeyChainDao()
                    .getKeyChainByContactId(contactId)
            } ?: throw Exception("Key chain not found for contact ${contact.displayName} (ID: $contactId)")

            // Type byte prefix: 0x00 text, 0x12 edit, 0x11 reply (JSON body)
            val messageBytes = if (replyToMessageId == null) {
                if (isEditMessage) {
                    byteArrayOf(0x12) + plaintext.toByteArray(Charsets.UTF_8)
                } else {
                    byteArrayOf(0x00) + plaintext.toByteArray(Charsets.UTF_8)
                }
            } else {
                val originalMessage = database.messageDao().getMessageByMessageId(replyToMessageId)
                // If the original is missing or cannot be decrypted, the quoted text is left out
                // of the reply body.
                val originalText = if (originalMessage != null) {
                    try {
                        keyManager.decryptMessageContent(originalMessage.encryptedContent)
                    } catch (e: Exception) {
                        null
                    }
                } else {
                    null
                }
                // This is false when the original message is not found locally.
                val replyToSelf = originalMessage != null && originalMessage.isSentByMe

                val replyToBlobId = if (replyToSelf && !originalMessage?.encryptedPayload.isNullOrEmpty()) {
                    try {
                        // encryptedPayload is the Base64 of the sent ciphertext. Hashing the
                        // decoded bytes therefore rebuilds the same "blob_" id the original send
                        // derived from its ciphertext.
                        val payloadBytes = Base64.decode(originalMessage!!.encryptedPayload, Base64.NO_WRAP)
                        val payloadHash = Base64.encodeToString(
                            MessageDigest.getInstance("SHA-256").digest(payloadBytes),
                            Base64.NO_WRAP
                        )
                        "blob_" + payloadHash.take(28)
                    } catch (e: Exception) {
                        Log.w(TAG, "Failed to compute blob id for self-reply quote", e)
                        null
                    }
                } else if (replyToMessageId.startsWith("blob_")) {
                    replyToMessageId
                } else {
                    null
                }

                val replyJson = we.c_2()
                replyJson.v("text", plaintext)
                replyJson.v("reply_to_message_id", replyToMessageId)
                if (originalText != null && !originalText.isBlank()) {
                    // The quote is capped at the first 100 chars of the original.
                    replyJson.v("reply_to_text", originalText.take(100))
                }
                if (replyToBlobId != null && !replyToBlobId.isBlank()) {
                    replyJson.v("reply_to_blob_id", replyToBlobId)
                }
                replyJson.w("reply_to_self", replyToSelf)

                byteArrayOf(0x11) + replyJson.toString().toByteArray(Charsets.UTF_8)
            }

            // ISO-8859-1 maps every byte 0–255 to exactly one char, so the prefixed byte array
            // passes through the String with one char per byte.
            val plaintextForEncryption = String(messageBytes, Charsets.ISO_8859_1)

            val encryptionResult = RustBridge.encryptMessageWithEvolution(
                plaintextForEncryption,
                keyChain.getSendChainKeyBytes(),
                keyChain.sendCounter
            )
            val encryptedBytes = encryptionResult.ciphertext
            val evolvedKeyBase64 = Base64.encodeToString(encryptionResult.evolvedChainKey, Base64.NO_WRAP)
            // One past the counter passed to the encryption above, e.g. a message encrypted at
            // counter 7 stores 8.
            val newSendCounter = keyChain.sendCounter + 1L

            val encryptedPayload = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP)
            // Takes the 24 bytes at offsets 9–32 of the ciphertext. A ciphertext shorter than 33
            // bytes throws here, and the catch below turns that into a failure result.
            val nonceBase64 = Base64.encodeToString(encryptedBytes.sliceArray(9 until 33), Base64.NO_WRAP)

            val signatureData = (messageId + plaintext + System.currentTimeMillis()).toByteArray(Charsets.UTF_8)
            val signatureBase64 = Base64.encodeToString(
                RustBridge.signData(signatureData, ourSigningPrivateKey),
                Base64.NO_WRAP
            )

            val currentTime = System.currentTimeMillis()
            // Converts milliseconds to fractional seconds, e.g. 1500 becomes 1.5. A null duration
            // stays null.
            val selfDestructDurationSeconds = selfDestructDurationMs?.let { it / 1000.0 }

            val fastMode = isFastModeEligible("TEXT")
            // A 32-byte SHA-256 digest gives 44 Base64 chars. The first 28 give a 33-char id like
            // "blob_" + 28 chars. When set, this id is stored as correlationId in place of the
            // caller's value.
            val blobId = if (fastMode) {
                val ciphertextHash = Base64.encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(encryptedBytes),
                    Base64.NO_WRAP
                )
                "blob_" + ciphertextHash.take(28)
            } else {
                null
            }
            val pingId = generatePingId()
            val status = if (fastMode) 0 else 5

            val encryptedContent = keyManager.encryptMessageContent(plaintext)
            val messageType = if (isEditMessage) "EDIT" else "TEXT"

            val message = Message(
                contactId = contactId,
                messageId = messageId,
                encryptedContent = encryptedContent,
                isSentByMe = true,
                timestamp = currentTime,
                status = status,
                signature = signatureBase64,
                nonce = nonceBase64,
                messageNonce = messageNonce,
                messageType = messageType,
                selfDestructAt = null,
                requiresReadReceipt = enableReadReceipt,
                pingId = pingId,
                pingTimestamp = currentTime,
                encryptedPayload = encryptedPayload,
                retryCount = 0,
                lastRetryTimestamp = currentTime,
                pingDelivered = false,
                correlationId = blobId ?: correlationId,
                replyToMessageId = replyToMessageId,
                selfDestructDuration = selfDestructDurationSeconds
            )

            // Evolve the send chain and store the message atomically
            val savedMessageId = database.withTransaction {
                // The key was evolved and the counter advanced for this message, so both are saved
                // in the same transaction as the insert. If either write fails, both roll back and
                // the stored chain stays at the state used before this send.
                database.contactKeyChainDao().updateSendChainKey(
                    contactId,
                    evolvedKeyBase64,
                    newSendCounter,
                    System.currentTimeMillis()
                )
                database.messageDao().insertMessage(message)
            }

            val savedMessage = message.copy(id = savedMessageId)
            // This runs on the IO dispatcher after the commit and before the broadcast and
            // delivery scheduling.
            onMessageSaved?.invoke(savedMessage)

            val intent = Intent("com.veldato.NEW_PING")
            // The explicit package limits delivery of the broadcast to this app's own receivers.
            intent.setPackage(context.packageName)
            intent.putExtra("CONTACT_ID", contactId)
            context.sendBroadcast(intent)

            scheduleInitialMessageDelivery(database, savedMessage, contact, encryptedBytes, fastMode)

            Result.success(savedMessage)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to send message", e)
            Result.failure(e)
        }
    }

}
