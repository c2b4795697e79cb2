package com.veldato.services

import android.content.Intent
import android.util.Base64
import android.util.Log

import androidx.room.withTransaction

import com.veldato.crypto.KeyManager
import com.veldato.crypto.NLx402Manager
import com.veldato.crypto.RustBridge
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.ContactKeyChain
import com.veldato.database.entities.Message
import com.veldato.database.entities.getSendChainKeyBytes

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Builds a PAYMENT_SENT confirmation for a paid quote, encrypts it on the contact's send chain,
 * saves it with the advanced chain key, updates the UI and tries an immediate Ping. Errors come
 * back as Result.failure, not thrown.
 */
internal suspend fun MessageService.sendPaymentConfirmationInner(
    contactId: Long,
    originalQuote: NLx402Manager.PaymentQuote,
    txSignature: String,
    onMessageSaved: ((Message) -> Unit)? = null
): Result<Message> {
    val sendChainLock = MessageService.sendChainLock(contactId)
    val lockOwner = Any()
    return try {
        val dbPassphrase = keyManager.getDatabasePassphrase()
        val database = VeldaToDatabase.getInstance(context, dbPassphrase)

        val contact = database.contactDao().getContactById(contactId)

        // Fails before any key material is read or any state changes.
        if (contact == null) {
            val errorMsg = "Contact not found"
            return Result.failure(Exception(errorMsg))
        }

        // Extract tx signature prefix for deduplication
        val txSigPrefix = txSignature.take(8)
        // The same quote and transaction always give the same id. For example, quoteId q1 with
        // signature abcdefghij gives pay_sent_q1_abcdefgh. A signature shorter than 8 characters
        // is used whole.
        val messageId = "pay_sent_${originalQuote.quoteId}_${txSigPrefix}"

        // Get our signing key for signatures
        val signingKey = keyManager.getSigningKeyBytes()

        // Payment confirmation payload sent to the contact
        val messageBody = "{\"type\":\"PAYMENT_SENT\",\"quote_id\":\"${originalQuote.quoteId}\",\"tx_signature\":\"$txSignature\",\"amount\":${originalQuote.amount},\"token\":\"${originalQuote.token}\"}"

        sendChainLock.lock(lockOwner)
        // Load the contact's key chain on the IO dispatcher
        val keyChain: ContactKeyChain? = withContext(Dispatchers.IO) {
            VeldaToDatabase.getInstance(context, KeyManager.getInstance(context).getDatabasePassphrase())
                .contactKeyChainDao()
                .getKeyChainByContactId(contactId)
        }
        if (keyChain == null) {
            throw Exception("Key chain not found for contact ${contact.displayName}")
        }

        // Prepend message type byte 0x0B (payment confirmation)
        // This allows the receiver to detect the message type
        val messageWithTypeByte = byteArrayOf(0x0B) + messageBody.toByteArray(Charsets.UTF_8)
        // ISO-8859-1 maps each byte 0-255 to exactly one char, so the type byte and the UTF-8 body
        // pass through the String parameter unchanged.
        val messageWithTypeByteString = String(messageWithTypeByte, Charsets.ISO_8859_1)

        // Encrypt message and evolve the send chain key
        val encryptResult = RustBridge.encryptMessageWithEvolution(
            messageWithTypeByteString,
            getSendChainKeyBytes(keyChain),
            keyChain.sendCounter
        )

        val ciphertext = encryptResult.ciphertext
        val evolvedChainKey = encryptResult.evolvedChainKey

        val evolvedSendChainKeyBase64 = Base64.encodeToString(evolvedChainKey, Base64.NO_WRAP)
        // This counter is stored with the evolved key, so the next message continues from this
        // counter and key.
        val newSendCounter = keyChain.sendCounter + 1

        // Encode ciphertext as Base64 for storage
        val encryptedPayloadBase64 = Base64.encodeToString(ciphertext, Base64.NO_WRAP)

        // Create per-message signature: Sign(messageId || txSignature || current time)
        val timestamp = System.currentTimeMillis()
        val dataToSign = (messageId + txSignature + timestamp).toByteArray(Charsets.UTF_8)
        // The signed time is stored with the message as its timestamp, so the signed data can be
        // rebuilt from the saved message.
        val messageSignature = RustBridge.signData(dataToSign, signingKey)
        val signatureBase64 = Base64.encodeToString(messageSignature, Base64.NO_WRAP)

        // Extract keyId for storage (bytes 9 until 33 of the ciphertext)
        val keyIdBase64 = Base64.encodeToString(ciphertext.sliceArray(9 until 33), Base64.NO_WRAP)

        val messageNonce = MessageService.generateMessageNonce()
        // This short text is stored as the readable content. The JSON payload is kept separately
        // in encryptedPayload.
        val encryptedConfirmationBody = keyManager.encryptMessageContent("Paid: ${originalQuote.formattedAmount}")

        val seedPhraseMessage = Message(
            contactId = contactId,
            messageId = messageId,
            encryptedContent = encryptedConfirmationBody,
            isSentByMe = true,
            timestamp = timestamp,
            status = 5,
            signatureBase64 = signatureBase64,
            nonceBase64 = keyIdBase64,
            messageNonce = messageNonce,
            messageType = "PAYMENT_SENT",
            pingId = MessageService.generatePingId(),
            pingTimestamp = timestamp,
            encryptedPayload = encryptedPayloadBase64,
            retryCount = 0,
            lastRetryTimestamp = timestamp,
            // Payment fields
            paymentQuoteJson = originalQuote.rawJson,
            paymentStatus = "paid",
            txSignature = txSignature,
            paymentToken = originalQuote.token,
            paymentAmount = originalQuote.amount
        )

        // Atomically persist evolved send chain key and save message.
        val savedMessageId = database.withTransaction {
            // Update send chain key BEFORE sending
            val keyChainDao = database.contactKeyChainDao()
            // If the insert below throws, this update rolls back too, so the stored chain never
            // moves past an unsaved message.
            keyChainDao.updateSendChainKey(
                contactId = contactId,
                newSendChainKey = evolvedSendChainKeyBase64,
                newSendCounter = newSendCounter,
                timestamp = System.currentTimeMillis()
            )

            // Save the payment confirmation message to database
            val messageDao = database.messageDao()
            messageDao.insertMessage(seedPhraseMessage)
        }
        sendChainLock.unlock(lockOwner)

        // Update message with database ID and return it
        val savedMessage = seedPhraseMessage.copy(id = savedMessageId)

        // Notify callback
        onMessageSaved?.invoke(savedMessage)

        // Broadcast to update UI - use explicit package to ensure receiver gets it
        val broadcastIntent = Intent("com.veldato.MESSAGE_RECEIVED")
        broadcastIntent.setPackage(context.packageName)
        broadcastIntent.putExtra("CONTACT_ID", contactId)
        context.sendBroadcast(broadcastIntent)

        val pingIntent = Intent("com.veldato.NEW_PING")
        pingIntent.setPackage(context.packageName)
        pingIntent.putExtra("CONTACT_ID", contactId)
        context.sendBroadcast(pingIntent)

        // Immediately send Ping so the contact knows payment was confirmed
        try {
            // A failed Ping is only logged. The message is already saved, so the call still
            // returns success.
            sendPingForMessage(savedMessage)
        } catch (e: Exception) {
            Log.w("MessageService", "Immediate Ping send failed for payment confirmation: ${e.message}")
        }

        // Return the saved message
        Result.success(savedMessage)
    } catch (e: Exception) {
        Log.e("MessageService", "Failed to send payment confirmation", e)
        Result.failure(e)
    } finally {
        if (sendChainLock.holdsLock(lockOwner)) sendChainLock.unlock(lockOwner)
    }
}
