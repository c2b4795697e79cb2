package com.veldato.services

import com.veldato.database.entities.Contact

/**
 * Synchronous-ish broadcast: send to a single contact and surface the result.
 */
suspend fun MessageService.broadcastProfileUpdateResult(contact: Contact, photoBase64: String): Result<Unit> {
    // Sends to this one contact only; the result is passed through unchanged.
    return sendProfileUpdate(contact.id, photoBase64)
}
