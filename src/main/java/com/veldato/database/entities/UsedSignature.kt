package com.veldato.database.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** A payment transaction signature already accepted, so a replayed one is refused. */
@Entity(tableName = "used_signatures", indices = [Index("signature", unique = true)])
data class UsedSignature(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val signature: String,
    val quoteId: String,
    val token: String,
    val amount: Long,
    val usedAt: Long
)
