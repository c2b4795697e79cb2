/*
 * Builds, encrypts, stores and sends a payment-request chat message that carries a raw payment
 * quote to one contact. Under a per-contact send-chain lock it reads the contact's chain key and
 * counter, encrypts a flag-prefixed JSON payload through RustBridge, signs the request, and in one
 * transaction saves the message and stores the evolved chain key with the next counter. It then
 * releases the lock, passes the saved message to the optional callback, broadcasts two in-app
 * intents and sends a ping. Exceptions before the ping step become Result.failure, while ping
 * failures leave the result successful.
 */
package com.veldato.services

import android.content.Intent
import android.util.Base64
import android.util.Log
import androidx.room.withTransaction
import com.veldato.crypto.NLx402Manager
import com.veldato.crypto.RustBridge
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Message
import com.veldato.database.entities.getSendChainKeyBytes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.regex.Pattern

internal suspend fun MessageService.sendPaymentRequestAction(
    contactId: Long,
    quote: NLx402Manager.PaymentQuote,
    onMessageSaved: ((Message) -> Unit)?
): Result<Message> {
    val sendChainLock = MessageService.sendChainLock(contactId)
    // A fresh owner token lets the finally block ask whether this call still holds the lock, so it
    // never releases a lock it never took or already released.
    val lockOwner = Any()
    return try {
        val passphrase = keyManager.getDatabasePassphrase()
        val database = VeldaToDatabase.getInstance(context, passphrase)
        val contact = database.contactDao().getContactById(contactId)
            ?: return Result.failure(Exception("Contact not found"))

        // The id comes only from the quote id, so sending the same quote twice gives the same
        // messageId.
        val messageId = "pay_req_${quote.quoteId}"
        val privateKeyBytes = keyManager.getSigningKeyBytes()

        // Payment request JSON (raw x402 quote)
        val messageJson = """{"type":"PAYMENT_REQUEST","quote":${quote.rawJson}}"""

        // The lock is taken only after the contact lookup, so a missing contact returns before
        // locking.
        sendChainLock.lock(lockOwner)
        // Load contact send chain
        val chainKey = withContext(Dispatchers.IO) { loadSendChain(context, contactId) }
            ?: throw Exception("Key chain not found for contact ${contact.displayName} (ID: $contactId)")

        // The counter is read under the lock, so two sends to the same contact cannot encrypt with
        // the same counter.
        val messageCounter = chainKey.sendCounter
        val paddedPayload = messageJson.toByteArray(Charsets.UTF_8)
        val configFlags = 0x0A.toByte()
        // One flag byte goes in front of the UTF-8 JSON bytes.
        val paddedMessageBytes = byteArrayOf(configFlags) + paddedPayload
        // One character per byte, so the prefixed payload is handed over unchanged
        val paddedMessage = String(paddedMessageBytes, Charsets.ISO_8859_1)

        val encryptResult = RustBridge.encryptMessageWithEvolution(
            paddedMessage,
            chainKey.getSendChainKeyBytes(),
            messageCounter
        )
        val encryptedBytes = encryptResult.ciphertext
        val evolvedSendChain = Base64.encodeToString(encryptResult.evolvedChainKey, Base64.NO_WRAP)
        // The stored counter moves one step, for example from 7 to 8.
        val nextSendCounter = chainKey.sendCounter + 1

        // This holds the Base64 of the whole ciphertext, which becomes the message's
        // encryptedPayload.
        val originalChainKey = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP)
        // Nonce bytes taken from offsets 9..32 of the ciphertext
        val nonceBase64 = Base64.encodeToString(encryptedBytes.sliceArray(9 until 33), Base64.NO_WRAP)

        // The signed string joins messageId, the raw quote JSON and a clock reading taken
        // separately from currentTimestamp.
        val dataToSign = "$messageId${quote.rawJson}${System.currentTimeMillis()}"
        val dataBytes = dataToSign.toByteArray(Charsets.UTF_8)
        val signature = RustBridge.signData(dataBytes, privateKeyBytes)
        val signatureBase64 = Base64.encodeToString(signature, Base64.NO_WRAP)

        val currentTimestamp = System.currentTimeMillis()
        val pingToken = MessageService.generatePingId()
        val messageNonce = MessageService.generateMessageNonce()
        // The stored preview text is encrypted with the key manager, apart from the chain
        // encryption.
        val encryptedContent = keyManager.encryptMessageContent("Payment Request: ${quote.formattedAmount}")

        val paymentRequestMessage = Message(
            contactId = contactId,
            messageId = messageId,
            encryptedContent = encryptedContent,
            isSentByMe = true,
            timestamp = currentTimestamp,
            status = 5,
            signatureBase64 = signatureBase64,
            nonceBase64 = nonceBase64,
            messageNonce = messageNonce,
            messageType = "PAYMENT_REQUEST",
            pingId = pingToken,
            pingTimestamp = currentTimestamp,
            encryptedPayload = originalChainKey,
            retryCount = 0,
            lastRetryTimestamp = currentTimestamp,
            paymentQuoteJson = quote.rawJson,
            paymentStatus = "pending",
            paymentToken = quote.token,
            paymentAmount = quote.amount
        )

        // The message row and the advanced send chain are written together, so if the insert fails
        // the chain is not advanced.
        val messageDbId = database.withTransaction {
            val dbId = database.messageDao().insertMessage(paymentRequestMessage)
            database.contactKeyChainDao().updateSendState(
                contactId = contactId,
                evolvedChainKey = evolvedSendChain,
                counter = nextSendCounter
            )
            dbId
        }
        // The lock is released before the broadcasts and the network ping, so other sends to this
        // contact are not blocked by them.
        sendChainLock.unlock(lockOwner)

        // The copy carries the row id returned by the insert.
        val savedMessage = paymentRequestMessage.copy(id = messageDbId)
        onMessageSaved?.invoke(savedMessage)

        val refreshIntent = Intent("com.veldato.MESSAGE_RECEIVED").apply {
            // setPackage limits each broadcast to this app's own receivers.
            setPackage(context.packageName)
            putExtra("CONTACT_ID", contactId)
        }
        context.sendBroadcast(refreshIntent)
        val notifyIntent = Intent("com.veldato.NEW_PING").apply {
            setPackage(context.packageName)
            putExtra("CONTACT_ID", contactId)
        }
        context.sendBroadcast(notifyIntent)

        try {
            val sendResult = sendPingForMessage(savedMessage)
            if (sendResult.isFailure) {
                val error = sendResult.exceptionOrNull()
                val errorMessage = error?.message ?: "Unknown error"
                Log.w("MessageService", "Ping send failed: $errorMessage")
                if (errorMessage.contains("warming up")) {
                    val retryMatch = Pattern.compile("retry in (\\d+)ms").matcher(errorMessage)
                    // For example "retry in 1500ms" gives 1500. A missing or unparsable number
                    // falls back to 2000.
                    val retryMs = if (retryMatch.find()) retryMatch.group(1)?.toLongOrNull() ?: 2000L else 2000L
                    // The single retry runs in a new scope that is not tied to the caller, and its
                    // result is ignored.
                    CoroutineScope(Dispatchers.IO).launch {
                        delay(retryMs)
                        sendPingForMessage(savedMessage)
                    }
                }
            } else {
                Log.i("MessageService", "Ping sent successfully, will poll for Pong later")
            }
        } catch (e: Exception) {
            // Exceptions thrown by the ping send are only logged, so the saved message is still
            // returned as success.
            Log.w("MessageService", "Immediate Ping send failed, retry worker will retry: ${e.message}")
        }

        Result.success(savedMessage)
    } catch (e: Exception) {
        Log.e("MessageService", "Failed to send payment request", e)
        Result.failure(e)
    } finally {
        // This releases the lock when an exception was thrown between locking and the unlock after
        // the transaction.
        if (sendChainLock.holdsLock(lockOwner)) sendChainLock.unlock(lockOwner)
    }
}
