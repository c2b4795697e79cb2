/*
 * Looks up the stored contact whose public key matches the given Base64 string, or returns null.
 */
package com.veldato.services

import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Contact

private suspend fun handleIncomingPingContactInfo(database: VeldaToDatabase, publicKeyBase64: String): Contact? {
    return database.contactDao().getContactByPublicKey(publicKeyBase64)
}
