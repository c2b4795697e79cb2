/*
 * Persists each group operation as opaque bytes with a Lamport counter and a creation time, keyed
 * by opId. Both indices lead with groupId.
 */
package com.veldato.database.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "crdt_op_log",
    indices = [Index(value = ["groupId", "lamport"]), Index(value = ["groupId", "createdAt"])]
)
data class CrdtOpLog(
    @PrimaryKey val opId: String,
    val groupId: String,
    val opType: String,
    val opBytes: ByteArray,
    val lamport: Long,
    val createdAt: Long
) {
    /**
     * Only opId decides equality and hashCode, so rows with the same opId match even if other
     * fields differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CrdtOpLog) return false
        return opId == other.opId
    }

    override fun hashCode(): Int = opId.hashCode()
}
