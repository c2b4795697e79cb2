package com.veldato.database.dao

import com.veldato.database.entities.PendingFriendRequest

/**
 * The friend-request outbox. A sender first claims a row with a lease token; the writes that end
 * an attempt only take effect while that token still holds the lease.
 */
interface PendingFriendRequestDao {
    /** Returns the new row id, or 0 or less when nothing was stored. */
    suspend fun insertRequest(request: PendingFriendRequest): Long

    suspend fun updateRequest(request: PendingFriendRequest)

    suspend fun getById(id: Long): PendingFriendRequest?

    suspend fun deleteById(id: Long)

    /** Takes the lease when the row is open and free (never leased, or its lease has expired). */
    suspend fun acquireLease(id: Long, now: Long, leaseToken: String, leaseExpiresAt: Long): Int

    /** Returns the row under a fresh lease, or null when it is finished or leased elsewhere. */
    suspend fun claimById(id: Long, now: Long, leaseToken: String, leaseExpiresAt: Long): PendingFriendRequest? {
        if (acquireLease(id, now, leaseToken, leaseExpiresAt) != 1) {
            return null
        }
        return getById(id)
    }

    suspend fun markFailedIfLeased(id: Long, leaseToken: String): Int

    suspend fun updateRetryTrackingIfLeased(id: Long, leaseToken: String, lastSentAt: Long, retryCount: Int, nextRetryAt: Long): Int

    suspend fun releaseLease(id: Long, leaseToken: String): Int

    suspend fun markCompletedIfLeased(id: Long, leaseToken: String, completedAt: Long): Int
}
