/*
 * Stores one incoming message blob for a contact, keyed by a content hash, so a blob delivered
 * twice is stored once and only acknowledged again. The steps run in order: a duplicate check,
 * writing voice or image payloads to files, unpacking payment and reaction JSON, re-encrypting the
 * text with the local key, then one database transaction. That transaction records the received
 * id, any payment signature, any reaction and the message together. The acknowledgement,
 * broadcasts and notification follow only after the transaction succeeds, and the Ref holders
 * carry values shared with the caller, with the voice file path written back into one of them.
 */
package com.veldato.services

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import androidx.room.withTransaction
import com.veldato.crypto.KeyManager
import com.veldato.crypto.NLx402ReplayProtection
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Contact
import com.veldato.database.entities.Message
import com.veldato.database.entities.ReceivedId
import com.veldato.utils.VoiceRecorder
import kotlinx.coroutines.launch
import java.io.File
import java.security.MessageDigest
import java.security.SecureRandom
import kotlin.jvm.internal.Ref
import org.json.JSONObject

private const val TAG = "TorService"

/**
 * Shows the contact's nickname when set, otherwise its display name; the text is read from the
 * holder when the posted runnable runs, not when it is posted.
 */
private fun showMessageNotificationForContact(service: TorService, contact: Contact, messageContent: Ref.ObjectRef<String>) {
    service.showMessageNotification(contact.nickname ?: contact.displayName, messageContent.element, contact.id)
}

/* package */ suspend fun TorService.handleIncomingMessageBlob16(contact: Contact, actualEncryptedMessage: ByteArray, keyManager: KeyManager, wirePingIdHex: Ref.ObjectRef<String?>, incomingConnectionId: Long, messageType: Ref.ObjectRef<String>, plaintext: Ref.ObjectRef<String>, voiceFilePath: Ref.ObjectRef<String?>, voiceDuration: Ref.ObjectRef<Int?>, messageContent: Ref.ObjectRef<String>, signatureBase64: String, blobReplyToMessageId: Ref.ObjectRef<String?>) {
    // Any failure not handled further down lands in the outer catch, which only logs, so the
    // caller never receives an exception from this function.
    try {
            // DUPLICATE DETECTION: Check if we've already processed this message ID
            val messageId = "blob_" + MessageDigest.getInstance("SHA-256")
                .digest(actualEncryptedMessage)
                .let { Base64.encodeToString(it, Base64.NO_WRAP) }
                .take(28)
            // The database is opened with the passphrase from the given key manager, while image
            // and text encryption below use the KeyManager singleton.
            val dbPassphrase = keyManager.getDatabasePassphrase()
            val database = VeldaToDatabase.getInstance(this, dbPassphrase)
            val receivedIdDao = database.receivedIdDao()

            // messageId is "blob_" plus the first 28 of the 44 Base64 characters of the SHA-256
            // digest, 33 characters in all, so the same ciphertext always maps to the same id.
            // This early check avoids writing files for a known blob and is repeated inside the
            // transaction.
            if (receivedIdDao.exists(messageId, "MESSAGE")) {
                Log.w(TAG, "MESSAGE SAVE: DUPLICATE MESSAGE BLOB BLOCKED! MessageId=$messageId already in tracking table")

                // A duplicate that carried a ping id is answered with a PONG and returns at once,
                // so the connection ACK is sent only when there is no ping id.
                val duplicatePingId = wirePingIdHex.element
                if (duplicatePingId != null) {
                    // Send PONG ACK for duplicate messages
                    serviceScope.launch {
                        messageService.sendPong(duplicatePingId, contact)
                    }
                    return
                }
                // A negative connection id means no incoming connection, so no ACK is sent.
                if (incomingConnectionId >= 0) {
                    // Acknowledge duplicates that arrived over an incoming connection too
                    serviceScope.launch {
                        sendMessageAck(messageId, contact)
                    }
                }
                return
            }

            // Save voice message data to a file
            if (messageType.element == "VOICE") {
                try {
                    // ISO-8859-1 turns each char with a code from 0 to 255 into one byte of the
                    // same value, giving back binary audio carried in the string. A failed save is
                    // only logged, and the message is still stored with a null voice path.
                    val binaryVoiceData = plaintext.element.toByteArray(Charsets.ISO_8859_1)

                    // Use VoiceRecorder to save with proper format
                    val voiceRecorder = VoiceRecorder(this)
                    voiceFilePath.element = voiceRecorder.saveVoiceMessage(binaryVoiceData, voiceDuration.element ?: 0)
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to save voice file", e)
                }
            }

            val imageFilePath: String? = if (messageType.element == "IMAGE") {
                try {
                    val imageBytes = plaintext.element.toByteArray(Charsets.ISO_8859_1)

                    // Images go under filesDir/image_messages; mkdirs just returns false when the
                    // folder already exists.
                    val cacheDir = File(filesDir, "image_messages")
                    cacheDir.mkdirs()

                    // The file name is the SHA-256 of messageId as 64 lowercase hex digits plus
                    // ".enc"; the 0xFF mask makes a byte of -1 print as "ff" instead of a
                    // sign-extended value. Any failure gives a null path, so the image message is
                    // stored without attachment data.
                    val messageIdHash = MessageDigest.getInstance("SHA-256")
                        .digest(messageId.toByteArray())
                        .joinToString("") { "%02x".format(it.toInt() and 0xFF) }
                    val imageFile = File(cacheDir, "$messageIdHash.enc")
                    // Re-encrypt with the local key
                    imageFile.writeBytes(KeyManager.getInstance(this).encryptImageFile(imageBytes))
                    imageFile.absolutePath
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to save image file", e)
                    null
                }
            } else {
                null
            }

            // These defaults are stored for every type that does not overwrite them;
            // reactionPresent starts true, so a reaction counts as added unless the JSON says
            // otherwise.
            var content = plaintext.element
            var reactionTargetId: String? = null
            var reactionEmoji = ""
            var reactionPresent = true
            var reactionUpdatedAt = System.currentTimeMillis()
            var paymentQuoteJson: String? = null
            var paymentStatus: String? = null
            var txSignature: String? = null
            var paymentQuoteId = ""
            var paymentToken: String? = null
            var paymentAmount: Long? = null

            // Missing numbers become 0 and a missing token becomes "SOL". If parsing throws,
            // content falls back to the raw plaintext, while fields assigned before the throw keep
            // their values.
            if (messageType.element in listOf("PAYMENT_REQUEST", "PAYMENT_SENT", "PAYMENT_ACCEPTED")) {
                try {
                    val json = JSONObject(plaintext.element)
                    when (messageType.element) {
                        "PAYMENT_REQUEST" -> {
                            // A request without a quote object leaves every payment field null and
                            // content as the raw plaintext.
                            val quote = json.optJSONObject("quote")
                            if (quote != null) {
                                paymentQuoteJson = quote.toString()
                                paymentAmount = quote.optLong("amount", 0L)
                                paymentToken = quote.optString("token", "SOL")
                                paymentStatus = "pending"
                                // The stored content is this readable summary, not the JSON.
                                content = "Payment Request: " + formatPaymentAmount(paymentAmount, paymentToken)
                            }
                        }
                        "PAYMENT_SENT" -> {
                            paymentAmount = json.optLong("amount", 0L)
                            paymentToken = json.optString("token", "SOL")
                            txSignature = json.opt("tx_signature") as? String
                            // optString gives an empty string when quote_id is missing, and that
                            // empty id is what the replay check and the later record use.
                            paymentQuoteId = json.optString("quote_id")
                            // A confirmation whose transaction was already accepted is a replay and is not stored.
                            // The signature is recorded with the message below, so a failed save leaves the retry acceptable.
                            if (txSignature != null && NLx402ReplayProtection(this@handleIncomingMessageBlob16)
                                    .isSignatureUsed(txSignature, paymentQuoteId, paymentToken)) {
                                Log.w(TAG, "Replayed payment confirmation $txSignature refused")
                                return
                            }
                            paymentStatus = "paid"
                            content = "Payment Received: " + formatPaymentAmount(paymentAmount, paymentToken)
                        }
                        "PAYMENT_ACCEPTED" -> {
                            paymentAmount = json.optLong("amount", 0L)
                            paymentToken = json.optString("token", "SOL")
                            val receiveAddress = json.opt("receive_address") as? String
                            paymentStatus = "pending"
                            val quoteId = json.optString("quote_id", "")
                            content = "Payment Accepted: " + formatPaymentAmount(paymentAmount, paymentToken)

                            // Pay only for a request that we sent ourselves
                            if (receiveAddress != null && paymentAmount > 0L) {
                                // The request is looked up by "pay_req_" plus the quote id; for
                                // example, quote "q7" gives "pay_req_q7".
                                val requestMessageId = "pay_req_$quoteId"
                                val originalRequest = database.messageDao().getMessageByMessageId(requestMessageId)
                                val requestedAmount = originalRequest?.paymentAmount
                                val requestedToken = originalRequest?.paymentToken
                                if (originalRequest != null && originalRequest.isSentByMe) {
                                    if (requestedAmount != null && requestedAmount > 0L && requestedToken != null) {
                                        // Amount and token come from our own stored request
                                        executePaymentTransfer(contact, requestedAmount, requestedToken, receiveAddress, quoteId, originalRequest.messageId)
                                    } else {
                                        Log.e(TAG, "Original payment request has no amount or token for quote: $quoteId (messageId: $requestMessageId)")
                                    }
                                } else {
                                    Log.e(TAG, "Could not find original payment request for quote: $quoteId (messageId: $requestMessageId)")
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to parse payment JSON", e)
                    content = plaintext.element
                }
            }

            if (messageType.element == "REACTION") {
                try {
                    // getString throws on a missing key, which skips the rest of this block and
                    // leaves reactionTargetId null, so the message is stored without a reaction
                    // row. A missing "present" means added, and a missing "updated_at" takes the
                    // current time.
                    val json = JSONObject(plaintext.element)
                    val targetMessageId = json.getString("target_message_id")
                    val targetBlobId = json.getString("target_blob_id")
                    // When this resolves to null, no reaction row is written in the transaction.
                    reactionTargetId = MessageService.resolveReactionTargetIdForContact(database, contact.id, targetMessageId, targetBlobId)
                    reactionEmoji = json.getString("emoji")
                    reactionPresent = json.optBoolean("present", true)
                    reactionUpdatedAt = json.optLong("updated_at", System.currentTimeMillis())
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to parse reaction JSON", e)
                }
            }

            val pingId = wirePingIdHex.element
            // A fresh random nonce is stored with each saved message, while nonceBase64 stays
            // empty.
            val messageNonce = SecureRandom().nextLong()
            val localKeyManager = KeyManager.getInstance(this)
            // Only text, reaction and payment types store real text; voice, image, sticker and any
            // other type store an encrypted empty string, and their payload lives in the voice
            // path or attachment fields.
            val textToEncrypt = when (messageType.element) {
                "PAYMENT_REQUEST" -> content
                "PAYMENT_ACCEPTED" -> content
                "REACTION" -> plaintext.element
                "TEXT" -> plaintext.element
                "PAYMENT_SENT" -> content
                else -> ""
            }
            val encryptedContent = localKeyManager.encryptMessageContent(textToEncrypt)
            val attachmentType = when (messageType.element) {
                "IMAGE" -> "image"
                "STICKER" -> "sticker"
                else -> null
            }
            // For a sticker, the attachment data is the caller's messageContent rather than a file
            // path.
            val attachmentData = when (messageType.element) {
                "IMAGE" -> imageFilePath
                "STICKER" -> messageContent.element
                else -> null
            }
            val message = Message(
                contactId = contact.id,
                messageId = messageId,
                encryptedContent = encryptedContent,
                isSentByMe = false,
                timestamp = System.currentTimeMillis(),
                status = 2,
                signatureBase64 = signatureBase64,
                nonceBase64 = "",
                messageNonce = messageNonce,
                messageType = messageType.element,
                voiceDuration = voiceDuration.element,
                voiceFilePath = voiceFilePath.element,
                attachmentType = attachmentType,
                attachmentData = attachmentData,
                pingId = pingId,
                paymentQuoteJson = paymentQuoteJson,
                paymentStatus = paymentStatus,
                txSignature = txSignature,
                paymentToken = paymentToken,
                paymentAmount = paymentAmount,
                replyToMessageId = blobReplyToMessageId.element
            )
            val receivedAt = System.currentTimeMillis()

            try {
                // Record the received id and store the message in one transaction
                retryDbTxn {
                    database.withTransaction {
                        if (database.receivedIdDao().exists(messageId, "MESSAGE")) {
                            throw TorService.DuplicateMessageException(messageId)
                        }
                        // The received id, a payment's signature and the message are written in one
                        // transaction, so either all exist or none does.
                        database.receivedIdDao().insert(ReceivedId(messageId, "MESSAGE", receivedAt))
                        // If recordSignature returns false, check throws, the whole transaction
                        // rolls back and no received id is kept. Token and amount are set in the
                        // same branch as txSignature.
                        txSignature?.let {
                            check(NLx402ReplayProtection(this@handleIncomingMessageBlob16).recordSignature(it, paymentQuoteId, paymentToken!!, null, contact.solanaAddress, paymentAmount!!)) { "Replayed payment confirmation $it" }
                        }
                        if (messageType.element == "REACTION") {
                            reactionTargetId?.let { targetId ->
                                database.messageReactionDao().upsert(com.veldato.database.entities.MessageReaction(contactId = contact.id, targetMessageId = targetId, reactorPubKey = contact.publicKeyBase64, emoji = reactionEmoji, isRemoved = !reactionPresent, createdAt = reactionUpdatedAt, updatedAt = reactionUpdatedAt))
                            }
                        }
                        database.messageDao().insertMessage(message)
                    }
                }
            } catch (e: TorService.DuplicateMessageException) {
                Log.w(TAG, "MESSAGE SAVE: Duplicate detected during atomic save")
                if (pingId != null) {
                    serviceScope.launch {
                        messageService.sendPong(pingId, contact)
                    }
                } else if (incomingConnectionId >= 0) {
                    serviceScope.launch {
                        sendMessageAck(messageId, contact)
                    }
                }
                return
            } catch (e: Exception) {
                Log.e(TAG, "MESSAGE SAVE: Atomic transaction FAILED; not ACKing (messageId=$messageId)", e)
                return
            }

            // ACK only after the message is stored
            val ackId = pingId ?: if (incomingConnectionId >= 0) messageId else null
            if (ackId != null) {
                serviceScope.launch {
                    sendMessageAck(ackId, contact, incomingConnectionId)
                }
            }

            // Broadcast so an open chat and the chat list update
            val broadcastIntent = Intent("com.veldato.MESSAGE_RECEIVED").apply {
                setPackage(packageName)
                putExtra("CONTACT_ID", contact.id)
            }
            sendBroadcast(broadcastIntent)
            val pingBroadcastIntent = Intent("com.veldato.NEW_PING").apply {
                setPackage(packageName)
                putExtra("CONTACT_ID", contact.id)
            }
            sendBroadcast(pingBroadcastIntent)

            // Profile updates and reactions are stored without a notification; every other type
            // posts one on the main thread.
            if (messageType.element != "PROFILE_UPDATE" && messageType.element != "REACTION") {
                val handler = Handler(Looper.getMainLooper())
                handler.post {
                    showMessageNotificationForContact(this@handleIncomingMessageBlob16, contact, messageContent)
                }
            }

    } catch (e: Exception) {
        // Errors are logged and swallowed here, including ones raised after files were written,
        // and those files stay in place.
        Log.e(TAG, "MESSAGE SAVE: CRITICAL ERROR - Exception occurred while saving message!", e)
        Log.e(TAG, "contactId=${contact.id}")
        Log.e(TAG, "Exception type: ${e.javaClass.simpleName}")
        Log.e(TAG, "Exception message: ${e.message}")
        e.printStackTrace()
    }
}
