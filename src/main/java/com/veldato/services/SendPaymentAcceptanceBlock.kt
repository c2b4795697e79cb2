package com.veldato.services

import android.content.Intent
import android.util.Base64
import android.util.Log
import androidx.room.withTransaction
import com.veldato.crypto.KeyChainManager
import com.veldato.crypto.NLx402Manager
import com.veldato.crypto.RustBridge
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Message
import com.veldato.database.entities.getSendChainKeyBytes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Builds the PAYMENT_ACCEPTED block for a quote, encrypts it with the contact's send chain, stores
 * it and pings the contact. Errors come back as Result.failure instead of being thrown.
 */
internal suspend fun MessageService.sendPaymentAcceptanceBlock(
    contactId: Long,
    originalQuote: NLx402Manager.PaymentQuote,
    receiveAddress: String,
    onMessageSaved: ((Message) -> Unit)? = null
): Result<Message> = withContext(Dispatchers.IO) {
    val sendChainLock = MessageService.sendChainLock(contactId)
    val lockOwner = Any()
    try {
        // Get contact
        val dbPassphrase = keyManager.getDatabasePassphrase()
        val database = VeldaToDatabase.getDatabase(context, dbPassphrase)
        val contact = database.contactDao().getContactById(contactId)
            ?: return@withContext Result.failure(Exception("Contact not found"))

        // Generate cryptographic values
        val nonce = MessageService.generateMessageNonce()
        // The id depends only on the quote, so quote "q1" always gives "pay_accept_q1" as the
        // messageId.
        val blockId = "pay_accept_${originalQuote.quoteId}"

        // Signed payload: block id, receive address and current time
        val payloadToSign = "${blockId}${receiveAddress}${System.currentTimeMillis()}"

        // Get Ed25519 signing key for signature
        val signingKey = keyManager.getSigningKeyBytes()

        // Create payment acceptance block content
        // Format: JSON with type, quote_id, receive_address, amount, token
        val acceptanceContent = """{"type":"PAYMENT_ACCEPTED","quote_id":"${originalQuote.quoteId}","receive_address":"$receiveAddress","amount":${originalQuote.amount},"token":"${originalQuote.token}"}"""

        sendChainLock.lock(lockOwner)
        // Get send chain for this contact
        val sendChain = withContext(Dispatchers.IO) {
            // A missing chain throws here, and the outer catch turns that into Result.failure
            // before anything is stored.
            KeyChainManager.getKeyChain(context, contactId)
        } ?: throw Exception("Key chain not found for contact ${contact.displayName}")

        // Add message type prefix (0x0C = Payment Acceptance)
        val prefixedContent = byteArrayOf(0x0C) + acceptanceContent.toByteArray(Charsets.UTF_8)

        // Encrypt payment acceptance with forward secrecy
        val encryptionResult = RustBridge.encryptMessageWithEvolution(
            String(prefixedContent, Charsets.ISO_8859_1),
            sendChain.getSendChainKeyBytes(),
            sendChain.sendCounter
        )

        val encryptedPayload = encryptionResult.ciphertext
        val evolvedChainKey = encryptionResult.evolvedChainKey
        val evolvedChainKeyBase64 = Base64.encodeToString(evolvedChainKey, Base64.NO_WRAP)
        // The evolved key and this counter belong together. Saving one without the other would
        // desynchronise the chain with the contact.
        val newSendCounter = sendChain.sendCounter + 1

        // Encode to Base64 for transmission
        val encryptedPayloadBase64 = Base64.encodeToString(encryptedPayload, Base64.NO_WRAP)

        // keyHash = bytes [9:33] of the encrypted payload
        val keyHash = Base64.encodeToString(encryptedPayload.copyOfRange(9, 33), Base64.NO_WRAP)

        // Sign the payload using Rust Ed25519 signing
        val signature = RustBridge.signData(
            payloadToSign.toByteArray(Charsets.UTF_8),
            signingKey
        )

        val signatureBase64 = Base64.encodeToString(signature, Base64.NO_WRAP)

        val now = System.currentTimeMillis()

        // Generate pingId
        val pingId = MessageService.generatePingId()

        // Create message entity - matches chat message structure
        val message = Message(
            contactId = contactId,
            messageId = blockId,
            encryptedContent = keyManager.encryptMessageContent("Payment accepted: ${originalQuote.formattedAmount}"),
            isSentByMe = true,
            timestamp = now,
            status = 5,
            signatureBase64 = signatureBase64,
            encryptedPayload = encryptedPayloadBase64,
            messageNonce = nonce,
            messageType = "PAYMENT_ACCEPTED",
            nonceBase64 = keyHash,
            pingId = pingId,
            paymentQuoteJson = originalQuote.rawJson,
            paymentStatus = "pending",  // Outgoing payment acceptance
            paymentToken = originalQuote.token,
            paymentAmount = originalQuote.amount
        )

        // Save message to database atomically with evolved key chain
        val messageId = database.withTransaction {
            // Advancing the chain and inserting the message run in one transaction. If the insert
            // fails, the chain stays at the old key and counter.
            database.contactKeyChainDao().updateSendChainKey(
                contactId,
                evolvedChainKeyBase64,
                newSendCounter,
                System.currentTimeMillis()
            )
            database.messageDao().insertMessage(message)
        }
        sendChainLock.unlock(lockOwner)
        // The entity was built before insert; the copy carries the row id returned by
        // insertMessage.
        val savedMessage = message.copy(id = messageId)

        // Notify caller with the saved message so it can be added to UI immediately
        onMessageSaved?.invoke(savedMessage)

        // Broadcast for immediate UI update
        val updateIntent = Intent("com.veldato.MESSAGE_RECEIVED")
        // Limiting the broadcast to this package keeps it from reaching other apps.
        updateIntent.setPackage(context.packageName)
        updateIntent.putExtra("CONTACT_ID", contactId)
        context.sendBroadcast(updateIntent)

        // Broadcast NEW_PING as well
        val pingIntent = Intent("com.veldato.NEW_PING")
        pingIntent.setPackage(context.packageName)
        pingIntent.putExtra("CONTACT_ID", contactId)
        context.sendBroadcast(pingIntent)

        // Immediately send Ping to notify contact
        try {
            // The message is already saved and the chain already advanced, so a failed ping is
            // only logged and still returns success.
            sendPingForMessage(savedMessage)
        } catch (e: Exception) {
            Log.w("MessageService", "Immediate Ping send failed for payment acceptance: ${e.message}")
        }

        return@withContext Result.success(savedMessage)
    } catch (e: Exception) {
        Log.e("MessageService", "Failed to send payment acceptance", e)
        return@withContext Result.failure(e)
    } finally {
        if (sendChainLock.holdsLock(lockOwner)) sendChainLock.unlock(lockOwner)
    }
}
