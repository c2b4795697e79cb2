package com.veldato.services

import android.util.Base64
import android.util.Log
import com.veldato.crypto.RustBridge
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.sendChainKeyBytes
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun MessageService.sendProfileUpdateOnIo(
    contactId: Long,
    photoBase64: String,
    autoQueue: Boolean
): Result<Unit> = withContext(Dispatchers.IO) {
    sendProfileUpdateBlock(contactId, photoBase64, autoQueue)
}

/**
 * Failures other than cancellation come back as Result.failure. With autoQueue, a false delivery
 * or a thrown error queues the photo, but a missing contact or blank onion returns without
 * queueing.
 */
private suspend fun MessageService.sendProfileUpdateBlock(
    contactId: Long,
    photoBase64: String,
    autoQueue: Boolean
): Result<Unit> {
    return try {
        val dbPassphrase = keyManager.getDatabasePassphrase()
        val database = VeldaToDatabase.getInstance(context, dbPassphrase)
        val contact = database.contactDao().getContactById(contactId)
            ?: return Result.failure(Exception("Contact not found"))

        val keyChain = withContext(Dispatchers.IO) {
            database.contactKeyChainDao().getKeyChainByContactId(contactId)
        } ?: throw Exception("Key chain not found for contact ${contact.displayName}")

        // Build plaintext payload: [0x0F protocol byte][photo bytes or empty]
        val photoBytes = if (photoBase64.isNotBlank()) {
            Base64.decode(photoBase64, Base64.NO_WRAP)
        } else {
            ByteArray(0)
        }
        // The leading 0x0F marks a profile update. An empty photo gives the 1-byte payload [0x0F],
        // and a 3-byte photo gives 4 bytes.
        val plaintext = byteArrayOf(0x0F.toByte()) + photoBytes

        // Encrypt via Rust FFI
        val encryptResult = RustBridge.encryptMessageWithEvolution(
            String(plaintext, Charsets.UTF_8),
            keyChain.sendChainKeyBytes,
            keyChain.sendCounter
        )
        // The send chain advances before any delivery attempt, so each call consumes one counter
        // value even if nothing is sent.
        val encryptedPayload = encryptResult.ciphertext

        // Immediately update send chain state
        database.contactKeyChainDao().updateSendChainKey(
            contactId,
            Base64.encodeToString(encryptResult.evolvedChainKey, Base64.NO_WRAP),
            keyChain.sendCounter + 1,
            System.currentTimeMillis()
        )

        // Send via raw blob
        val messagingOnion = contact.messagingOnion ?: ""
        if (messagingOnion.isBlank()) {
            return Result.failure(Exception("Contact has no messaging onion"))
        }

        val delivered = RustBridge.sendMessageBlob(messagingOnion, encryptedPayload, 0x0F.toByte())

        if (delivered) {
            // Without auto-queueing, clear the pending profile photo row for this contact
            if (!autoQueue) {
                // A failed cleanup is ignored so that a delivered update still reports success.
                try { database.pendingProfilePhotoDao().delete(contactId) } catch (_: Exception) {}
            }
            Result.success(Unit)
        } else {
            Log.w("MessageService", "Profile update delivery failed for ${contact.displayName}")
            if (autoQueue) {
                queueProfilePhotoDelivery(contactId)
            }
            Result.failure(Exception("Profile update delivery failed"))
        }
    } catch (e: CancellationException) {
        // Coroutine cancellation must propagate rather than become a failure Result, and must not
        // queue the photo.
        throw e
    } catch (e: Exception) {
        Log.e("MessageService", "Failed to send profile update to contact $contactId", e)
        if (autoQueue) {
            queueProfilePhotoDelivery(contactId)
        }
        Result.failure(e)
    }
}
