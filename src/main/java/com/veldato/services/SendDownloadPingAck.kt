/*
 * Acknowledges a downloaded ping by sending a MESSAGE_ACK for its ping id to the contact through
 * sendAckWithRetry, leaving the retry settings at their defaults.
 */
package com.veldato.services

import com.veldato.database.entities.Contact

private suspend fun TorService.sendDownloadPingAck(downloadPingId: String, contact: Contact) {
    // Sent without an incoming connection id.
    sendAckWithRetry(
        incomingConnectionId = null,
        ackItemId = downloadPingId,
        ackTypeLabel = "MESSAGE_ACK",
        contactId = contact.id
    )
}
