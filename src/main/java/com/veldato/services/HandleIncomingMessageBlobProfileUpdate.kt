/*
 * Saves a contact's profile photo and tells the app's UI about it. The raw bytes are stored
 * Base64-encoded without line breaks, and empty bytes store null instead. A broadcast carrying the
 * contact id then goes out. Any exception is logged and not rethrown.
 */
package com.veldato.services

import android.content.Intent
import android.util.Base64
import android.util.Log
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Contact

/**
 * Handle an incoming profile photo update.
 * Stores the contact's photo (or clears it when empty) and notifies the UI.
 */
suspend fun handleIncomingMessageBlobProfileUpdate(
    keyManager: KeyManager,
    service: TorService,
    photoBytes: ByteArray,
    contact: Contact,
) {
    try {
        val database = VeldaToDatabase.getInstance(service, keyManager.databasePassphrase)
        val photoBase64 = if (photoBytes.isEmpty()) {
            null
        } else {
            Base64.encodeToString(photoBytes, Base64.NO_WRAP)
        }
        // Passing null clears any photo stored for the contact.
        database.contactDao().updateContactPhoto(contact.id, photoBase64)

        val intent = Intent("com.veldato.PROFILE_UPDATED")
        // Setting the package keeps the broadcast within this app's own receivers.
        intent.setPackage(service.packageName)
        intent.putExtra("CONTACT_ID", contact.id)
        service.sendBroadcast(intent)
    } catch (e: Exception) {
        Log.e("TorService", "Failed to process profile update", e)
    }
}
