/*
 * Handles a reaction carried inline in a ping. It drops a fixed 33-byte prefix, Base64-encodes the
 * rest and passes it to MessageService.receiveMessage as a REACTION. Only when that succeeds is
 * the ping id acknowledged and a MESSAGE_RECEIVED broadcast sent; a failure is logged and ends
 * processing.
 */
package com.veldato.services

import android.content.Intent
import android.util.Base64
import android.util.Log

import com.veldato.database.entities.Contact

private const val TAG = "TorService"

private suspend fun TorService.handleIncomingPingInline(
    encryptedPingWire: ByteArray,
    senderPublicKey: ByteArray,
    contactInfo: Contact?,
    pingId: String,
    contactId: Long,
    senderName: String?
) {
    try {
        // At least 34 bytes leave one byte after the 33-byte prefix; for example, 40 bytes yield 7
        // payload bytes.
        if (encryptedPingWire.size < 34) {
            Log.e(TAG, "Reaction wire too short: ${encryptedPingWire.size} bytes")
            return
        }
        val finalEncryptedB64 = Base64.encodeToString(
            encryptedPingWire.copyOfRange(33, encryptedPingWire.size),
            Base64.NO_WRAP
        )

        val service = MessageService(this)
        // A sender with no stored contact gets an empty onion address.
        val result = service.receiveMessage(
            encryptedMessageBase64 = finalEncryptedB64,
            senderX25519PublicKey = senderPublicKey,
            senderOnionAddress = contactInfo?.messagingOnion ?: "",
            messageType = "REACTION",
            pingId = pingId
        )
        result.exceptionOrNull()?.let { e ->
            Log.e(TAG, "Inline reaction failed: ${e.message}")
            return
        }

        sendAckWithRetry(
            incomingConnectionId = null,
            ackItemId = pingId,
            ackTypeLabel = "MESSAGE_ACK",
            contactId = contactId
        )

        val intent = Intent("com.veldato.MESSAGE_RECEIVED").apply {
            // Limits delivery to this app's own receivers.
            setPackage(packageName)
            putExtra("CONTACT_ID", contactId)
        }
        sendBroadcast(intent)
    } catch (e: Exception) {
        Log.e(TAG, "Failed to process inline reaction from $senderName", e)
    }
}
