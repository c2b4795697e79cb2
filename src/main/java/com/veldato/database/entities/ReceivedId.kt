package com.veldato.database.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** An id already received (message, blob, ping, friend-request nonce), kept to drop duplicates. */
@Entity(tableName = "received_ids", indices = [Index("receivedId", unique = true)])
data class ReceivedId(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val receivedId: String,
    val idType: String,
    val receivedTimestamp: Long = System.currentTimeMillis(),
    val processed: Boolean = false
) {
    constructor(receivedId: String, idType: String, receivedTimestamp: Long) : this(0, receivedId, idType, receivedTimestamp)

    companion object {
        /** The receivedId under which a friend-request nonce is remembered. */
        fun friendRequestNonce(nonce: String): String = "fr_nonce:$nonce"
    }
}
