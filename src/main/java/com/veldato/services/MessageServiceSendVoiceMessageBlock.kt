package com.veldato.services

import android.content.Intent
import android.util.Base64
import android.util.Log
import androidx.room.withTransaction
import com.veldato.crypto.RustBridge
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Message
import com.veldato.database.entities.getSendChainKeyBytes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Encrypts, signs, stores and sends a voice message to a contact.
 */
internal class MessageServiceSendVoiceMessageBlock(
    private val contactId: Long,
    private val audioBytes: ByteArray,
    private val durationSeconds: Int,
    private val service: MessageService,
    private val selfDestructDurationMs: Long?,
    private val onMessageSaved: ((Message) -> Unit)?
) {

    suspend fun sendVoiceBlock(): Result<Message> = withContext(Dispatchers.IO) {
        val sendChainLock = MessageService.sendChainLock(contactId)
        val lockOwner = Any()
        try {
            // Get contact
            val dbPassphrase = service.keyManager.getDatabasePassphrase()
            val db = VeldaToDatabase.getInstance(service.context, dbPassphrase)
            val contact = db.contactDao().getContactById(contactId)
                ?: return@withContext Result.failure(Exception("Contact not found"))

            val contactName = contact.displayName

            // Get our signing public key in BASE64 (for the message ID) and our signing private key
            val myPublicKey = service.keyManager.getSigningPublicKey()
            val mySigningKey = service.keyManager.getSigningKeyBytes()
            val myPublicKeyBase64Signing = android.util.Base64.encodeToString(myPublicKey, android.util.Base64.NO_WRAP)

            // Generate a nonce for this message; it is stored with the message and used for the message ID
            val nonce = MessageService.generateMessageNonce()

            // Generate deterministic message ID using audio bytes + our signing pubkey + contact pubkey + nonce
            val messageId = MessageService.generateDeterministicMessageId(
                String(audioBytes),
                myPublicKeyBase64Signing,
                contact.publicKeyBase64,
                nonce
            )

            sendChainLock.lock(lockOwner)
            // Get chain key for this contact
            val keyChain = withContext(Dispatchers.IO) {
                db.contactKeyChainDao().getKeyChainByContactId(contactId)
            } ?: throw Exception("Key chain not found for contact $contactName (ID: $contactId)")

            // Format: [type:1][duration:4][audio]

            // Prepend voice type indicator (0x01)
            val voiceTypeIndicator = byteArrayOf(0x01)
            // Duration is stored big-endian in four bytes after the type byte, so 300 seconds
            // becomes 00 00 01 2C and the audio starts at offset 5.
            val durationBytes = byteArrayOf(
                (durationSeconds shr 24).toByte(),
                (durationSeconds shr 16).toByte(),
                (durationSeconds shr 8).toByte(),
                durationSeconds.toByte()
            )
            val messageData = voiceTypeIndicator + durationBytes + audioBytes

            // ISO-8859-1 maps each byte to one char, so the audio crosses the string unchanged
            val messageString = messageData.toString(Charsets.ISO_8859_1)
            // Encrypts with the current send chain key and counter. The evolved key returned here
            // is only persisted in the transaction below.
            val result = RustBridge.encryptMessageWithEvolution(
                messageString,
                keyChain.getSendChainKeyBytes(),
                keyChain.sendCounter
            )
            val encryptedPayload = result.ciphertext

            // Evolved chain key and next counter, stored together with the message
            val evolvedChainKey = Base64.encodeToString(result.evolvedChainKey, Base64.NO_WRAP)
            // The counter advances by one per sent message, so 7 becomes 8.
            val newSendCounter = keyChain.sendCounter + 1

            // Convert encrypted payload to Base64
            val encryptedBase64 = Base64.encodeToString(encryptedPayload, Base64.NO_WRAP)

            // Bytes 9 until 33 of the encrypted payload
            val paddedPayload = encryptedPayload.sliceArray(9 until 33)
            // sliceArray throws if the payload is shorter than 33 bytes, and that exception ends
            // in the catch below as a failure result.
            val paddedBase64 = Base64.encodeToString(paddedPayload, Base64.NO_WRAP)

            // Sign message with our signing private key
            val timestamp = System.currentTimeMillis()
            val signatureDataString = messageId + durationSeconds + timestamp
            val signatureData = signatureDataString.toByteArray(Charsets.UTF_8)
            val signature = RustBridge.signData(signatureData, mySigningKey)

            // Convert signature to Base64 for storage and transmission
            val signatureBase64 = Base64.encodeToString(signature, Base64.NO_WRAP)

            // Save audio file locally
            val voiceRecorder = com.veldato.utils.VoiceRecorder(service.context)
            val filePath = voiceRecorder.saveVoiceMessage(audioBytes, durationSeconds)

            // Create message entity
            // Converts milliseconds to fractional seconds, so 90500 ms gives 90.5. Null means no
            // self-destruct.
            val selfDestructSeconds = if (selfDestructDurationMs != null) {
                selfDestructDurationMs / 1000.0
            } else {
                null
            }
            val message = Message(
                contactId = contactId,
                messageId = messageId,
                encryptedContent = "",  // Empty for voice messages
                isSentByMe = true,
                timestamp = timestamp,
                status = 5,
                signatureBase64 = signatureBase64,
                nonceBase64 = paddedBase64,
                messageNonce = nonce,  // Also used for the deterministic message ID
                messageType = "VOICE",
                voiceDuration = durationSeconds,
                voiceFilePath = filePath,
                pingId = MessageService.generatePingId(),
                pingTimestamp = timestamp,
                encryptedPayload = encryptedBase64,
                lastRetryTimestamp = timestamp,
                correlationId = "blob_" + android.util.Base64.encodeToString(java.security.MessageDigest.getInstance("SHA-256").digest(encryptedPayload), android.util.Base64.NO_WRAP).substring(0, 28),  // Deterministic blob ID
                selfDestructTtl = selfDestructSeconds
            )

            // Save to database FIRST (chain key + message in one transaction)
            val savedMessageId = db.withTransaction {
                // The chain key update and the message insert commit together. If the insert
                // fails, the key and counter stay unchanged for the next send.
                db.contactKeyChainDao().updateSendChainKey(contactId, evolvedChainKey, newSendCounter)
                db.messageDao().insertMessage(message)
            }
            sendChainLock.unlock(lockOwner)
            // Carries the row id returned by insertMessage into the message handed to the callback
            // and the send path.
            val savedMessage = message.copy(id = savedMessageId)
            // Runs before any network send, so the caller sees the stored message even when
            // sending fails.
            onMessageSaved?.invoke(savedMessage)

            // Notify listeners of the new message
            val intent = Intent("com.veldato.NEW_PING")
            // Restricting the broadcast to this app's package keeps other apps from receiving it.
            intent.setPackage(service.context.packageName)
            intent.putExtra("CONTACT_ID", contactId)
            service.context.sendBroadcast(intent)

            // Send via FAST mode, falling back to a ping if it fails
            val fastSent = service.applyFastSendResult(db, savedMessage, contact, encryptedPayload, 0x04, "FAST_MODE voice")
            // The message is already stored, so a failed FAST send falls back to a ping instead of
            // discarding it.
            if (!fastSent) {
                service.sendFallbackPingAfterFastFailure(savedMessage, "FAST_MODE voice")
            }

            Result.success(savedMessage)

        } catch (e: Exception) {
            // Any exception, including a missing key chain, is logged and returned as a failure
            // rather than thrown.
            Log.e("MessageService", "Failed to send voice message", e)
            Result.failure(e)
        } finally {
            if (sendChainLock.holdsLock(lockOwner)) sendChainLock.unlock(lockOwner)
        }
    }

}
