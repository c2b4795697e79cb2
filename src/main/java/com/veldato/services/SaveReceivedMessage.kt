/*
 * Stores an incoming message once, keyed by a hash of its encrypted payload, then acknowledges the
 * ping and tells the app. saveReceivedMessage first looks the id up in the ReceivedId table, then
 * in one Room transaction inserts the tracking row and the message and marks the ping inbox entry
 * as stored. A MESSAGE_ACK goes out only when the message is saved or already known. If saving
 * fails for another reason, no ACK is sent. After a save it raises notifications, sends a
 * broadcast, updates the badge and sends a read receipt.
 */
package com.veldato.services

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import androidx.room.withTransaction
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Contact
import com.veldato.database.entities.Message
import com.veldato.database.entities.ReceivedId
import kotlinx.coroutines.launch
import java.security.MessageDigest
import java.security.SecureRandom

private suspend fun saveReceivedMessage(
    encryptedPayload: ByteArray,
    database: VeldaToDatabase,
    service: TorService,
    pingId: String,
    contact: Contact,
    messageText: String,
    signatureBytes: ByteArray
) {
    // Deterministic id derived from the payload hash, used for duplicate detection
    val hash = MessageDigest.getInstance("SHA-256").digest(encryptedPayload)
    // A SHA-256 digest is 32 bytes, which is 44 Base64 characters; keeping the first 28 still
    // means the same ciphertext always gives the same id.
    val messageId = "blob_" + Base64.encodeToString(hash, Base64.NO_WRAP).take(28)

    // A known duplicate is still ACKed and its ping marked stored, so the sender can stop
    // resending it.
    if (database.receivedIdDao().exists(messageId, "MESSAGE")) {
        Log.w("TorService", "DUPLICATE MESSAGE BLOCKED! MessageId=$messageId already in tracking table")
        service.serviceScope.launch {
            service.sendAckWithRetry(null, pingId, "MESSAGE_ACK", contact.id)
        }
        database.pingInboxDao().transitionToMsgStored(pingId, System.currentTimeMillis())
        service.showNewMessageNotification()
        return
    }

    val messageNonce = SecureRandom().nextLong()
    val keyManager = KeyManager.getInstance(service)
    val encryptedMessage = Message(
        contactId = contact.id,
        messageId = messageId,
        encryptedContent = keyManager.encryptMessageContent(messageText),
        isSentByMe = false,
        timestamp = System.currentTimeMillis(),
        status = 2,
        signatureBlob = Base64.encodeToString(signatureBytes, Base64.NO_WRAP),
        senderSigningPublicKey = "",
        nonce = messageNonce,
        isRead = false,
        readAt = null,
        requiresReadReceipt = true,
        pingId = pingId,
        isPendingInbound = true
    )

    val dbStartMs = System.currentTimeMillis()
    lateinit var messageId_db: Number
    try {
        messageId_db = service.retryDbTxn {
            database.withTransaction {
                val receivedId = ReceivedId(
                    messageId = messageId,
                    messageType = "MESSAGE",
                    receivedAt = dbStartMs
                )
                // A result of -1 means the id is already present, which covers a race after the
                // check above. Throwing rolls back the whole transaction, so no second message row
                // is written.
                val actualInserted = database.receivedIdDao().insertReceivedId(receivedId)
                if (actualInserted == -1L) {
                    throw TorService.DuplicateMessageException(messageId)
                }
                val msgId = database.messageDao().insertMessage(encryptedMessage)
                database.pingInboxDao().transitionToMsgStored(pingId, dbStartMs)
                msgId
            }
        }
    } catch (e: TorService.DuplicateMessageException) {
        Log.w("TorService", "Duplicate detected during atomic save, ACKing with pingId")
        database.pingInboxDao().transitionToMsgStored(pingId, System.currentTimeMillis())
        service.serviceScope.launch {
            service.sendAckWithRetry(null, pingId, "MESSAGE_ACK", contact.id)
        }
        return
    } catch (e: Exception) {
        // Without an ACK the ping is not marked stored here, leaving redelivery to the sender.
        Log.e("TorService", "Atomic transaction FAILED; not ACKing (messageId=$messageId)", e)
        return
    }

    service.serviceScope.launch {
        // A fresh save gets more ACK attempts than a duplicate: 6 retries from 500 ms.
        service.sendAckWithRetry(null, pingId, "MESSAGE_ACK", contact.id, maxRetries = 6, initialDelayMs = 500L)
    }

    service.showNewMessageNotification()

    val broadcastIntent = Intent("com.veldato.MESSAGE_RECEIVED")
    broadcastIntent.setPackage(service.packageName)
    broadcastIntent.putExtra("CONTACT_ID", contact.id)
    service.sendBroadcast(broadcastIntent)

    service.updateAppBadgeCount(database)

    // The contact notification is posted to the main thread's looper.
    Handler(Looper.getMainLooper()).post {
        showContactMessageNotification(service, contact, messageText)
    }

    if (encryptedMessage.requiresReadReceipt) {
        // messageId_db is the row id from insertMessage; it is always set here, because every
        // failure path returned earlier.
        service.sendReadReceipt(contact.id, messageId_db.toLong())
    }
}

private fun showContactMessageNotification(service: TorService, contact: Contact, messageText: String) {
    // The nickname is shown when set; otherwise the contact's display name is used.
    val displayName = contact.nickname ?: contact.displayName
    service.showMessageNotification(displayName, messageText, contact.id)
}
