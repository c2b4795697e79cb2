/*
 * Acknowledges a message id through TorService.sendAckWithRetry, passing 6 and 250L where
 * DuplicateAckHandler passes no such arguments.
 */
package com.veldato.services

import com.veldato.database.entities.Contact

class MessageAckHandler(
    private val service: TorService,
    private val messageId: String,
    private val contact: Contact
) {
    suspend operator fun invoke() {
        service.sendAckWithRetry(
            null, messageId, "MESSAGE_ACK", contact.id,
            6, 250L
        )
    }
}
