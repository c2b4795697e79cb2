/*
 * Declares the queue of group apply-acks. Rows are inserted in batches and read when due against a
 * caller-supplied now. Each row is rescheduled or removed by a four-part key: groupId, author
 * device id, lamport and target peer key. purgeStale takes a cutoff.
 */
package com.veldato.database.dao

import com.veldato.database.entities.PendingGroupApplyAck

/**
 * Group apply-acknowledgements still to be delivered, with retry state.
 */
interface PendingGroupApplyAckDao {
    suspend fun insertAll(rows: List<PendingGroupApplyAck>)

    suspend fun getDueForRetry(now: Long): List<PendingGroupApplyAck>

    suspend fun updateRetry(groupId: String, authorDeviceIdHex: String, lamport: Long, targetPeerPubkeyHex: String, attemptCount: Int, nextRetryAt: Long)

    suspend fun deleteOne(groupId: String, authorDeviceIdHex: String, lamport: Long, targetPeerPubkeyHex: String)

    suspend fun acknowledgeUpTo(groupId: String, authorDeviceIdHex: String, lamport: Long, targetPeerPubkeyHex: String)

    suspend fun purgeStale(cutoff: Long)
}
