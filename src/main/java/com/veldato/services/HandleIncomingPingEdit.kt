/*
 * Handles an edit that arrives inline in an encrypted ping wire. It strips the wire header,
 * Base64-encodes the remainder and stores it through MessageService.receiveMessage as a TEXT
 * message linked to pingId. A successful store is answered with a MESSAGE_ACK through the
 * service's retrying ack. Failed results and exceptions are only logged, so no ack is sent for
 * them.
 */
package com.veldato.services

import android.util.Base64
import android.util.Log
import com.veldato.database.entities.Contact

private suspend fun handleIncomingPingEdit(
    encryptedPingWire: ByteArray,
    service: TorService,
    senderPublicKey: ByteArray,
    contactInfo: Contact?,
    pingId: String,
    contactId: Long?,
    senderName: String
) {
    try {
        // 34 bytes is the 33-byte header plus at least one payload byte, so a shorter wire is
        // logged and dropped.
        if (encryptedPingWire.size < 34) {
            Log.e("TorService", "Edit wire too short: ${encryptedPingWire.size} bytes")
        } else {
            // The edit payload follows the 33-byte wire header
            val editPayload = java.util.Arrays.copyOfRange(encryptedPingWire, 33, encryptedPingWire.size)
            val editWire = Base64.encodeToString(editPayload, Base64.NO_WRAP)
            val msgService = MessageService(service)
            val result = msgService.receiveMessage(
                encryptedMessageBase64 = editWire,
                senderX25519PublicKey = senderPublicKey,
                senderOnionAddress = contactInfo?.messagingOnion ?: "",
                messageType = "TEXT",
                pingId = pingId
            )
            // The ack goes out only after receiveMessage succeeds. Any exception, including a null
            // contactId, is logged below instead.
            if (result.isSuccess) {
                service.sendAckWithRetry(null, pingId, "MESSAGE_ACK", contactId!!)
            } else {
                Log.e("TorService", "Failed to store inline edit from $senderName", result.exceptionOrNull())
            }
        }
    } catch (e: Exception) {
        Log.e("TorService", "Failed to process inline edit from $senderName", e)
    }
}
