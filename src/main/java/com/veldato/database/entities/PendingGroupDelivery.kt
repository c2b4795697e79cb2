package com.veldato.database.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** A group payload still to be delivered to one member. */
@Entity(tableName = "pending_group_delivery", indices = [Index("groupId", "targetPubkeyHex")])
data class PendingGroupDelivery(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val groupId: String,
    val targetPubkeyHex: String,
    val wireType: Int,
    val payload: ByteArray,
    val attemptCount: Int = 0,
    val nextRetryAt: Long,
    val createdAt: Long
)
