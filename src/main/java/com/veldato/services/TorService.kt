package com.veldato.services

import android.content.Context
import android.content.Intent
import android.util.Log
import com.veldato.crypto.KeyManager
import com.veldato.crypto.RustBridge
import com.veldato.database.VeldaToDatabase
import com.veldato.database.dao.PendingFriendRequestDao
import com.veldato.workers.FriendRequestBackoff
import com.veldato.workers.FriendRequestWorker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.UUID

class TorService {
    companion object {
        /**
         * Tries one direct send of a friend request that is already stored as a Room row. It
         * claims a lease on the row first. Every exit path ends in the finally block, which resets
         * the status and hands the row back to the dispatcher.
         */
        fun attemptMappedFriendRequestInBackground(
            appContext: Context,
            requestId: String,
            kind: DirectFriendRequestKind,
            recipientOnion: String,
            payload: ByteArray
        ) {
            CoroutineScope(Dispatchers.IO).launch {
                var dao: PendingFriendRequestDao? = null
                var rowId = -1L
                var leaseToken: String? = null
                // Cleared when the row's lease is already held by another owner.
                var leaseAvailable = true
                var currentRetryCount = 0

                try {
                    val gate = transportGate
                    // Waits up to 45 s for the transport. Returning early here still runs finally,
                    // so the dispatcher picks the request up later.
                    if (gate == null || !gate.awaitOpen(45_000L) || isTransportQuarantined()) {
                        Log.w("TorService", "Direct friend-request send deferred: transport unavailable")
                        return@launch
                    }

                    val mapPrefs = appContext.getSharedPreferences(
                        "friend_request_retry_map",
                        Context.MODE_PRIVATE
                    )
                    rowId = mapPrefs.getLong(requestId, -1L)
                    if (rowId <= 0L) {
                        Log.w("TorService", "Direct friend-request send deferred: no Room mapping for $requestId")
                        return@launch
                    }

                    val keyManager = KeyManager.getInstance(appContext)
                    val database = VeldaToDatabase.getDatabase(
                        appContext,
                        keyManager.getDatabasePassphrase()
                    )
                    dao = database.pendingFriendRequestDao()
                    val now = System.currentTimeMillis()
                    val token = UUID.randomUUID().toString()
                    // The lease expires 90 s after the claim. A null result means the row is
                    // already leased elsewhere, so nothing is sent.
                    val claimed = dao.claimById(
                        rowId,
                        now,
                        token,
                        now + 90_000L
                    ) ?: run {
                        leaseAvailable = false
                        return@launch
                    }
                    currentRetryCount = claimed.retryCount
                    leaseToken = token

                    // A phase or onion mismatch returns while still holding the lease. The finally
                    // block then releases it.
                    if (claimed.phase != kind.phase ||
                        normalizeFriendRequestOnion(claimed.recipientOnion) !=
                        normalizeFriendRequestOnion(recipientOnion)
                    ) {
                        Log.e("TorService", "Direct friend-request mapping did not match persisted row $rowId")
                        return@launch
                    }

                    // Phase 2 sends the stored ciphertext, not the payload argument. A missing or
                    // malformed value fails the row, and clearing leaseToken skips the release in
                    // finally.
                    val liveCiphertext = if (kind == DirectFriendRequestKind.PHASE_2) {
                        decodeStoredFriendRequestCiphertext(claimed.phase2PayloadBase64) ?: run {
                            dao.markFailedIfLeased(rowId, token)
                            leaseToken = null
                            Log.e("TorService", "Persisted Phase 2 ciphertext is missing or malformed")
                            return@launch
                        }
                    } else {
                        payload
                    }
                    // The attempt id includes the lease token, so each claim of the same row gets
                    // a distinct id.
                    val attemptId = "fr-direct:$rowId:$token"
                    val result = try {
                        when (kind) {
                            DirectFriendRequestKind.PHASE_1 ->
                                RustBridge.sendFriendRequestTyped(
                                    claimed.recipientOnion,
                                    liveCiphertext,
                                    attemptId
                                )
                            DirectFriendRequestKind.PHASE_2 ->
                                RustBridge.sendFriendRequestAcceptedTyped(
                                    claimed.recipientOnion,
                                    liveCiphertext,
                                    attemptId
                                )
                        }
                    } catch (t: Throwable) {
                        Log.e("TorService", "Direct friend-request send threw", t)
                        // A throwing send counts as a transient network failure, so it gets the
                        // normal backoff.
                        RustBridge.FriendRequestSendResult.TRANSIENT_NETWORK
                    }
                    val attemptedAt = System.currentTimeMillis()
                    when (result) {
                        // Both outcomes bump retryCount and schedule the next attempt with
                        // backoff.
                        RustBridge.FriendRequestSendResult.ACCEPTED,
                        RustBridge.FriendRequestSendResult.TRANSIENT_NETWORK -> {
                            val nextRetry = claimed.retryCount + 1
                            dao.updateRetryTrackingIfLeased(
                                rowId,
                                token,
                                attemptedAt,
                                nextRetry,
                                FriendRequestBackoff.nextRetryAt(attemptedAt, nextRetry)
                            )
                        }
                        // These results keep retryCount unchanged and retry 60 s after the
                        // attempt.
                        RustBridge.FriendRequestSendResult.QUARANTINED,
                        RustBridge.FriendRequestSendResult.NO_TRANSPORT -> {
                            dao.updateRetryTrackingIfLeased(
                                rowId,
                                token,
                                attemptedAt,
                                claimed.retryCount,
                                attemptedAt + 60_000L
                            )
                        }
                        else -> {
                            dao.markFailedIfLeased(rowId, token)
                        }
                    }
                    // Once the outcome is written, clearing the token keeps finally from releasing
                    // the lease.
                    leaseToken = null
                } catch (e: Exception) {
                    Log.e("TorService", "Direct friend-request attempt failed", e)
                    val token = leaseToken
                    if (dao != null && rowId > 0L && token != null) {
                        val failedAt = System.currentTimeMillis()
                        // This uses the retryCount read at claim time. The token is non-null only
                        // if the claim succeeded.
                        val nextRetry = currentRetryCount + 1
                        dao.updateRetryTrackingIfLeased(
                            rowId,
                            token,
                            failedAt,
                            nextRetry,
                            FriendRequestBackoff.nextRetryAt(failedAt, nextRetry)
                        )
                        leaseToken = null
                    }
                } finally {
                    val token = leaseToken
                    if (dao != null && rowId > 0L && token != null) {
                        dao.releaseLease(rowId, token)
                    }
                    // Runs on every path, including deferrals and failures.
                    updatePendingRequestStatus(appContext, requestId, "pending")
                    appContext.sendBroadcast(Intent("com.veldato.FRIEND_REQUEST_STATUS_CHANGED"))
                    // Nudge the dispatcher only when the lease was free; otherwise schedule it for
                    // later.
                    if (leaseAvailable) {
                        FriendRequestWorker.nudgeDispatcher(appContext, "direct-finished")
                    } else {
                        FriendRequestWorker.scheduleDispatcher(appContext, "direct-lease-owned")
                    }
                }
            }
        }
    }
}
