/*
 * Declares the group delivery queue. Each row has a Long id used for rescheduling and single
 * deletes. Rows can also be listed or deleted per group, or per target member given by groupId
 * plus pubkeyHex. Due rows are selected against a caller-supplied now, and purgeStale takes a
 * cutoff.
 */
package com.veldato.database.dao

import com.veldato.database.entities.PendingGroupDelivery

/**
 * Group payloads still to be delivered, with retry state.
 */
interface PendingGroupDeliveryDao {
    suspend fun insert(delivery: PendingGroupDelivery)

    suspend fun getDueForRetry(now: Long): List<PendingGroupDelivery>

    suspend fun getForTarget(groupId: String, pubkeyHex: String): List<PendingGroupDelivery>

    suspend fun getForGroup(groupId: String): List<PendingGroupDelivery>

    suspend fun updateRetry(id: Long, count: Int, nextRetry: Long)

    suspend fun deleteById(id: Long)

    suspend fun deleteForGroup(groupId: String)

    suspend fun deleteForTarget(groupId: String, pubkeyHex: String)

    suspend fun purgeStale(cutoff: Long)
}
