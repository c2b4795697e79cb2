package com.veldato.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** The signer of a ping that is waiting for its message, until it expires (elapsed-realtime clock). */
@Entity(tableName = "pending_pings")
data class PendingPing(
    @PrimaryKey
    val pingId: String,
    val signerPubKey: ByteArray,
    val createdAtElapsed: Long,
    val expiresAtElapsed: Long
)
