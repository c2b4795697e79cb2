/*
 * Flushes every pending message. It returns 0 under transport quarantine and always clears stored
 * per-message backoff. An aggressive call also wipes all in-memory failure state and flags a fresh
 * fast-ack retry for the next cycle, then the result of retryAllPendingMessages is returned.
 */
package com.veldato.services

import android.util.Log

import com.veldato.database.VeldaToDatabase

import app.tor.RetryFailureRegistry

suspend fun MessageService.flushNow(reason: String, aggressive: Boolean): Result<Int> {
        return try {
            if (TorService.isTransportQuarantined) {
                Log.w("MessageService", "flushNow($reason): transport quarantine active (${TorService.transportQuarantineRemainingMs}ms remaining)")
                return Result.success(0)
            }
            val dbPassphrase = keyManager.getDatabasePassphrase()
            val db = VeldaToDatabase.getInstance(context, dbPassphrase)
            // Always clear per-message retry backoff.
            db.messageDao().clearAllRetryBackoff()

            // Without the aggressive flag, in-memory failure state survives, so only database
            // backoff is cleared.
            if (aggressive) {
                // Aggressive path: full reset of in-memory failure state.
                MessageService.clearAllRetryableFailureState()
                RetryFailureRegistry.failures.clear()
                MessageService.forceFreshFastAckRetryOnNextCycle.set(true)
            }

            val result = retryAllPendingMessages(aggressive, reason)

            result
        } catch (e: Exception) {
            Log.e("MessageService", "flushNow($reason) failed", e)
            Result.failure(e)
        }
    }
