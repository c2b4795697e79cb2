package com.veldato.database.entities

import androidx.room.Entity
import androidx.room.Index

/** An acknowledgement that a group operation was applied, still to reach one member. */
@Entity(
    tableName = "pending_group_apply_ack",
    primaryKeys = ["groupId", "authorDeviceIdHex", "lamport", "targetPeerPubkeyHex"],
    indices = [Index("nextRetryAt"), Index("createdAt")]
)
data class PendingGroupApplyAck(
    val groupId: String,
    val authorDeviceIdHex: String,
    val lamport: Long,
    val targetPeerPubkeyHex: String,
    val payload: ByteArray,
    val attemptCount: Int = 0,
    val nextRetryAt: Long,
    val createdAt: Long
)
