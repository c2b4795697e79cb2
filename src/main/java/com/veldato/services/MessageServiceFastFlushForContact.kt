/*
 * Flushes one contact's pending stored payloads. It returns 0 while the transport is quarantined
 * or when a flush for the same contact ran within the last 1.5 s, using the shared
 * lastFastFlushAtByContact map. It then clears only this contact's failure and backoff state,
 * loads up to 20 fast-retry candidates, waits for the fast-send gate and sends them one by one,
 * counting successes. Exceptions are logged and returned as a failure.
 */
package com.veldato.services

import android.util.Log

import com.veldato.database.VeldaToDatabase

import app.tor.RetryFailureRegistry

/**
 * Fast, contact-scoped flush. Attempts only that contact's pending
 * stored-payloads, with a short per-contact rate limit.
 */
suspend fun MessageService.fastFlushForContact(contactId: Long, reason: String): Result<Int> {
        try {
            // Respect the transport quarantine window entirely.
            if (TorService.isTransportQuarantined) {
                Log.w("MessageService", "fastFlushForContact($contactId,$reason): transport quarantine active (${TorService.transportQuarantineRemainingMs}ms remaining)")
                return Result.success(0)
            }

            // Rate-limit per contact.
            val now = android.os.SystemClock.elapsedRealtime()
            val lastMs = MessageService.lastFastFlushAtByContact[contactId] ?: 0L
            // With the last flush at 10,000 ms and now at 11,200 ms, the gap is 1,200 < 1,500, so
            // this returns 0. The timestamp is stored before any database work, so a missing
            // contact or a gate timeout still starts the window.
            if (now - lastMs < 1500L) return Result.success(0)
            MessageService.lastFastFlushAtByContact[contactId] = now

            val dbPassphrase = keyManager.getDatabasePassphrase()
            val db = VeldaToDatabase.getInstance(context, dbPassphrase)

            val contact = db.contactDao().getContactById(contactId)
                ?: return Result.failure(Exception("Contact $contactId not found"))

            // Only clear backoff for THIS contact so unrelated failures stay throttled.
            val onion = contact.messagingOnion?.takeIf { !it.isNullOrBlank() }
            if (onion != null) {
                MessageService.clearRetryableFailureState(onion)
                RetryFailureRegistry.failures.remove(onion)
            }
            // Runs before the candidate query, so that query reads this contact's rows with their
            // backoff already reset.
            db.messageDao().resetRetryBackoffsForContact(contactId)

            val nowMs = System.currentTimeMillis()
            val stored = db.messageDao().getStoredPayloadFastRetryCandidatesForContact(contactId, nowMs, 20)
            if (stored.isEmpty()) return Result.success(0)

            // Wait up to 10s for the fast-send gate.
            val ready = awaitFastSendGate("FAST_FLUSH_CONTACT_$reason", 10_000L)
            // A gate timeout returns success with 0, like the quarantine and rate-limit exits,
            // rather than a failure.
            if (!ready) return Result.success(0)

            var delivered = 0
            for (message in stored) {
                // A false result is only left out of the count, and the loop goes on to the next
                // message.
                if (sendStoredPayloadFast(db, message, contact, reason, true, true, false)) {
                    delivered++
                }
            }
            return Result.success(delivered)
        } catch (e: Exception) {
            Log.e("MessageService", "fastFlushForContact($contactId,$reason) failed", e)
            return Result.failure(e)
        }
    }
