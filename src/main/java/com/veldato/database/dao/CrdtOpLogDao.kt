/*
 * Declares the operation log behind group CRDT state. Ops are inserted singly or in batches, read
 * per group or in limited pages after a Lamport value, checked by opId, and counted or deleted per
 * group. getMaxLamport returns a nullable Long, so callers must handle null.
 */
package com.veldato.database.dao

import com.veldato.database.entities.CrdtOpLog

/**
 * The log of group CRDT operations, ordered by Lamport time.
 */
interface CrdtOpLogDao {
    suspend fun insertOp(op: CrdtOpLog)

    suspend fun insertOps(ops: List<CrdtOpLog>)

    suspend fun getOpsForGroup(groupId: String): List<CrdtOpLog>

    suspend fun getOpsAfter(groupId: String, afterLamport: Long, limit: Int): List<CrdtOpLog>

    suspend fun getMaxLamport(groupId: String): Long?

    suspend fun opExists(opId: String): Boolean

    suspend fun getOpCount(groupId: String): Int

    suspend fun getMembershipOps(groupId: String): List<CrdtOpLog>

    suspend fun deleteOpsForGroup(groupId: String)
}
