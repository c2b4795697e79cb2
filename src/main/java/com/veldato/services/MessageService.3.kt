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
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * MessageService - Handles message operations with chain key ratchet encryption
 *
 * This service:
 * - Encrypts messages with an evolving send chain key
 * - Stores encrypted messages locally
 * - Retrieves messages from database
 */
class MessageService(private val context: Context) {

    private val keyManager = KeyManager.getInstance(context)

    /**
     * Result of sending a message
     */
    data class SendResult(
        val success: Boolean,
        val messageId: String?,
        val error: String? = null
    )

    /**
     * Encrypt and store a sticker message, then try to deliver it
     *
     * @param contactId Recipient contact ID
     * @param assetPath Path of the sticker asset
     * @param onMessageSaved Called with the stored message once it has its database ID
     * @return The saved Message on success
     */
    suspend fun sendStickerMessage(
        contactId: Long,
        assetPath: String,
        onMessageSaved: ((Message) -> Unit)? = null
    ): Result<Message> = withContext(Dispatchers.IO) {
        try {
            val dbPassphrase = keyManager.getDatabasePassphrase()
            val database = VeldaToDatabase.getInstance(context, dbPassphrase)

            val contact = database.contactDao().getContactById(contactId)
                ?: return@withContext Result.failure(Exception("Contact not found"))

            val ourSigningPublicKey = keyManager.getSigningPublicKey()
            val ourPrivateKey = keyManager.getSigningKeyBytes()
            val ourPublicKeyBase64 = Base64.encodeToString(ourSigningPublicKey, Base64.NO_WRAP)

            val nonce = generateMessageNonce()
            // The fresh nonce goes into the ID, so sending the same sticker twice yields two
            // distinct message IDs.
            val messageId = generateDeterministicMessageId(
                assetPath,
                ourPublicKeyBase64,
                contact.publicKeyBase64,
                nonce
            )

            val assetBytes = assetPath.toByteArray(Charsets.UTF_8)

            val keyChain = withContext(Dispatchers.IO) {
                VeldaToDatabase.getInstance(context, KeyManager.getInstance(context).getDatabasePassphrase())
                    .contactKeyChainDao()
                    .getKeyChainByContactId(contactId)
            } ?: throw Exception("Key chain not found for contact ${contact.displayName}")

            // Type byte 0x0E marks a sticker payload
            val stickerPayload = String(byteArrayOf(0x0E) + assetBytes, Charsets.ISO_8859_1)

            val encryptionResult = RustBridge.encryptMessageWithEvolution(
                stickerPayload,
                keyChain.getSendChainKeyBytes(),
                keyChain.sendCounter
            )
            val encryptedBytes = encryptionResult.ciphertext
            val evolvedChainKeyBase64 = Base64.encodeToString(encryptionResult.evolvedChainKey, Base64.NO_WRAP)
            // The counter moves by exactly one per encrypted message, matching the single
            // evolution step just applied.
            val newSendCounter = keyChain.sendCounter + 1

            val encryptedBase64 = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP)
            // Takes the 24 bytes at offsets 9 through 32 of the ciphertext, so a ciphertext
            // shorter than 33 bytes throws here and returns a failure before the chain key is
            // stored.
            val nonceBase64 = Base64.encodeToString(encryptedBytes.sliceArray(9 until 33), Base64.NO_WRAP)

            val signatureData = (messageId + System.currentTimeMillis()).toByteArray(Charsets.UTF_8)
            val signatureBase64 = Base64.encodeToString(RustBridge.signData(signatureData, ourPrivateKey), Base64.NO_WRAP)

            val timestamp = System.currentTimeMillis()
            val pingId = generatePingId()

            val blobHash = Base64.encodeToString(
                MessageDigest.getInstance("SHA-256").digest(encryptedBytes),
                Base64.NO_WRAP
            )
            // A Base64 SHA-256 digest is 44 chars. Keeping the first 28 gives a 33-char ID that is
            // the same for identical ciphertext.
            val blobId = "blob_" + blobHash.take(28)

            // The content is held only in encryptedPayload and attachmentData. encryptedContent
            // stays empty for stickers.
            val message = Message(
                contactId = contactId,
                messageId = messageId,
                encryptedContent = "",
                isSentByMe = true,
                timestamp = timestamp,
                status = 0,
                signatureBase64 = signatureBase64,
                nonceBase64 = nonceBase64,
                messageNonce = nonce,
                messageType = "STICKER",
                attachmentType = "sticker",
                attachmentData = assetPath,
                pingId = pingId,
                pingTimestamp = timestamp,
                encryptedPayload = encryptedBase64,
                retryCount = 0,
                lastRetryTimestamp = timestamp,
                pingDelivered = false,
                blobId = blobId
            )

            // Advance the send chain and store the message atomically
            val savedMessageId = database.withTransaction {
                // Both writes commit or roll back together. The ciphertext was made with the old
                // key, so advancing the key without storing the message, or the reverse, would
                // leave the chain and the stored messages out of step.
                database.contactKeyChainDao().updateSendChainKey(contactId, evolvedChainKeyBase64, newSendCounter)
                database.messageDao().insertMessage(message)
            }

            // Room returns the generated row ID. Callers and the callback get a copy carrying it.
            val savedMessage = message.copy(id = savedMessageId)
            onMessageSaved?.invoke(savedMessage)

            // setPackage limits the broadcast to this app. It is sent only after the commit, so
            // receivers can load the new row.
            val intent = Intent("com.veldato.NEW_PING")
            intent.setPackage(context.packageName)
            intent.putExtra("CONTACT_ID", contactId)
            context.sendBroadcast(intent)

            // Cancellation is rethrown so the coroutine stops rather than falling back. Other
            // exceptions reach the outer catch.
            val fastSendOk = try {
                applyFastSendResult(database, savedMessage, contact, encryptedBytes, 0x0E, "FAST_MODE sticker")
            } catch (e: CancellationException) {
                throw e
            }

            // The fallback ping runs only when the fast path reports false, not when it throws.
            if (!fastSendOk) {
                sendFallbackPingAfterFastFailure(savedMessage, "FAST_MODE sticker")
            }

            Result.success(savedMessage)

        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("MessageService", "Failed to send sticker message", e)
            Result.failure(e)
        }
    }

    /**
     * Retrieve messages from a contact's conversation
     *
     * @param contactId Your contact ID
     * @param contactPublicKey Other person's Ed25519 public key
     * @param limit Maximum number of messages to retrieve
     * @param offset Pagination offset
     * @return List of Message objects
     */
    suspend fun retrieveMessages(
        contactId: Long,
        contactPublicKey: ByteArray,
        limit: Int = 50,
        offset: Int = 0
    ): Result<List<Message>> = withContext(Dispatchers.IO) {
        try {
            // Get database instance
            val passphrase = keyManager.getDatabasePassphrase()
            val database = VeldaToDatabase.getInstance(context, passphrase)

            // Load messages from database
            val messages = database.messageDao().getMessagesForContact(contactId)

            // Apply pagination
            val paginatedMessages = messages.drop(offset).take(limit)

            Result.success(paginatedMessages)

        } catch (e: Exception) {
            Log.e("MessageService", "Failed to retrieve messages: ${e.message}", e)
            Result.failure(e)
        }
    }

    /**
     * Translate Solana payment error messages to user-friendly text
     */
    private fun translatePaymentError(error: String): String {
        val errorLower = error.lowercase()

        // The first matching branch wins, so the funds checks come before the generic ones. The
        // "0" test matches any zero digit anywhere in the text.
        return when {
            // Insufficient funds errors
            errorLower.contains("insufficient") ->
                "Insufficient funds. Please add SOL to your wallet."

            errorLower.contains("balance") && errorLower.contains("0") ->
                "Insufficient funds. Please add SOL to your wallet."

            errorLower.contains("lamports") && (errorLower.contains("0") || errorLower.contains("low")) ->
                "Insufficient funds. Please add SOL to your wallet."

            // Common Solana errors
            errorLower.contains("account not found") ->
                "Payment account not available"

            errorLower.contains("invalid account") ->
                "Invalid wallet address"

            errorLower.contains("transaction failed") ||
            errorLower.contains("transaction error") ->
                "Payment failed. Please try again."

            // Rent exemption
            errorLower.contains("rent") ->
                "Cannot pay due to rent exemption requirements"

            // Default - preserve original but make it cleaner
            else -> "Payment failed: $error"
        }
    }
}
