/*
 * Sends a self-destruct control message for one target message to a contact by building a tagged
 * JSON payload, then encrypting and sending it in a retry loop. Each attempt takes the contact's
 * send-chain lock, reads the stored chain key and counter, encrypts, and writes the evolved key
 * and incremented counter back before releasing the lock and handing the ciphertext to the
 * network. Success on any attempt ends the loop, and any exception becomes a failed Result.
 */
package com.veldato.services

import android.util.Base64
import android.util.Log
import com.veldato.crypto.KeyManager
import com.veldato.crypto.RustBridge
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.getSendChainKeyBytes
import kotlinx.coroutines.withContext

/**
 * Send a self-destruct control message to peer, targeting a specific message ID.
 *
 * Wire payload is `(0x13) ‖ "{target_message_id, target_blob_id?, ttl}"`.
 *
 * Delivery is retried up to 5 times with backoff delays of 0/1/3/8/20s.
 *
 * @param targetMessageId ID of the message to self-destruct
 */
internal suspend fun MessageService.sendSelfDestructControlLambda(
    contactId: Long,
    targetMessageId: String,
    ttlSeconds: Double,
    targetBlobId: String?
): Result<Unit> {
    val sendChainLock = MessageService.sendChainLock(contactId)
    // A fresh owner object for each call lets holdsLock in the finally block tell whether this
    // call still holds the lock.
    val lockOwner = Any()
    return try {
    val passphrase = keyManager.getDatabasePassphrase()
    val database = VeldaToDatabase.getInstance(context, passphrase)
    // A missing contact or onion returns failure before any key chain state is changed.
    val contact = database.contactDao().getContactById(contactId)
        ?: return Result.failure(Exception("Contact not found"))
    val messagingOnion = contact.messagingOnion
        ?: return Result.failure(Exception("No messaging onion"))

    val payloadJson = we.c_2().apply {
        v("target_message_id", targetMessageId)
        // A null or blank blob id is left out of the JSON entirely rather than written as an empty
        // value.
        if (!targetBlobId.isNullOrBlank()) {
            v("target_blob_id", targetBlobId)
        }
        v("ttl", ttlSeconds)
    }.toString()
    val plaintextBytes = byteArrayOf(0x13) + payloadJson.toByteArray(Charsets.UTF_8)
    // ISO_8859_1 maps each byte to exactly one char, so the tag byte and the UTF-8 bytes pass
    // unchanged into the string given to encryption.
    val plaintextB64 = String(plaintextBytes, Charsets.ISO_8859_1)

    val maxAttempts = 5
    val backoffDelaysMs = longArrayOf(0L, 1_000L, 3_000L, 8_000L, 20_000L)
    var attemptSucceeded = false
    var lastError: String? = null

    for (attempt in 0 until maxAttempts) {
        // The first attempt sends at once, and each later attempt sleeps for its delay first.
        backoffDelaysMs[attempt].takeIf { it > 0 }?.let { delay -> kotlinx.coroutines.delay(delay) }
        com.veldato.services.TorService.transportGate?.awaitOpen(10_000L)

        // The lock covers reading, encrypting and storing the chain, so two concurrent sends to
        // the same contact cannot read the same counter.
        sendChainLock.lock(lockOwner)
        val chainKey = withContext(kotlinx.coroutines.Dispatchers.IO) {
            val dbPassphrase = KeyManager.getInstance(context).getDatabasePassphrase()
            VeldaToDatabase.getInstance(context, dbPassphrase)
                .contactKeyChainDao()
                .getKeyChainByContactId(contactId)
        } ?: throw Exception("Key chain not found for contact ${contact.displayName}")

        val dk = getSendChainKeyBytes(chainKey)

        // Encrypt FRESH per attempt (new counter → new ciphertext)
        val encryptionResult = RustBridge.encryptMessageWithEvolution(plaintextB64, dk, chainKey.sendCounter)

        // Evolve sending chain key BEFORE sending.
        val evolvedChainKeyBase64 = Base64.encodeToString(encryptionResult.evolvedChainKey, Base64.NO_WRAP)
        // Each attempt uses up a counter value even if sending fails. With sendCounter 7, attempt
        // one stores 8, and a retry encrypts at 8 and stores 9.
        val newSendCounter = chainKey.sendCounter + 1
        val timestamp = System.currentTimeMillis()
        database.contactKeyChainDao().updateSendChainKey(contactId, evolvedChainKeyBase64, newSendCounter, timestamp)
        sendChainLock.unlock(lockOwner)

        // A thrown send error is recorded in lastError and treated like a false return, so it
        // leads to another attempt instead of ending the call.
        val sent = try {
            RustBridge.sendMessageBlob(messagingOnion, encryptionResult.ciphertext, 16)
        } catch (e: Exception) {
            lastError = e.message
            Log.w("MessageService", "SELF_DESTRUCT attempt ${attempt + 1}/$maxAttempts threw: ${e.message}")
            false
        }

        if (sent) {
            attemptSucceeded = true
            break
        } else {
            Log.w("MessageService", "SELF_DESTRUCT attempt ${attempt + 1}/$maxAttempts failed for ${targetMessageId.take(16)} (seq=${chainKey.sendCounter})")
        }
    }

    // This is reached only after all five attempts have failed.
    if (!attemptSucceeded) {
        Log.e(
            "MessageService",
            "SELF_DESTRUCT control gave up after $maxAttempts attempts: target=${targetMessageId.take(16)}, lastError=$lastError"
        )
        return Result.failure(Exception("Self-destruct control delivery failed after $maxAttempts attempts"))
    }

    Result.success(Unit)
} catch (e: Exception) {
    Log.e("MessageService", "sendSelfDestructControl failed", e)
    Result.failure(e)
} finally {
    // After a normal loop the lock has already been released, so this unlocks only when an
    // exception was thrown between lock and unlock.
    if (sendChainLock.holdsLock(lockOwner)) sendChainLock.unlock(lockOwner)
}
}
