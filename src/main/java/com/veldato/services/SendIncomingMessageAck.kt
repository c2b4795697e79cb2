/*
 * Acknowledges an incoming message on the connection it arrived on, sending a MESSAGE_ACK through
 * sendAckWithRetry with six retries and a 500 ms retry delay.
 */
package com.veldato.services

import com.veldato.database.entities.Contact

internal suspend fun TorService.sendIncomingMessageAck(incomingConnectionId: Long, ackItemId: String, contact: Contact) {
    sendAckWithRetry(
        incomingConnectionId = incomingConnectionId,
        ackItemId = ackItemId,
        ackTypeLabel = "MESSAGE_ACK",
        contactId = contact.id,
        maxRetries = 6,
        retryDelayMs = 500L
    )
}
