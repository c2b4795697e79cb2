/*
 * Re-sends a MESSAGE_ACK for an already seen ping id through TorService.sendAckWithRetry, with a
 * null first argument.
 */
package com.veldato.services

import com.veldato.database.entities.Contact

class DuplicateAckHandler(
    private val service: TorService,
    private val dupPingId: String,
    private val contact: Contact
) {
    suspend operator fun invoke() {
        service.sendAckWithRetry(null, dupPingId, "MESSAGE_ACK", contact.id)
    }
}
