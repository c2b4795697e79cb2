package com.veldato.database.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Something kept in the PIN vault: a note, image or voice clip. */
@Entity(tableName = "vault_items", indices = [Index("type")])
data class VaultItem(
    @PrimaryKey
    val id: String,
    val type: String,
    val data: String? = null,
    val fileName: String? = null,
    val duration: Double? = null,
    val senderName: String? = null,
    val sourceTimestamp: Long? = null,
    val createdAtMs: Long
)
