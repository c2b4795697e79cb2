/*
 * Defines group_peers rows, one per member key in each group.
 */
package com.veldato.database.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** A member of a group, as the local device reaches it. */
@Entity(
    tableName = "group_peers",
    indices = [
        Index("groupId", "pubkeyHex", unique = true),
        Index("groupId"),
        Index("groupId", "x25519PubkeyHex")
    ]
)
/**
 * The unique (groupId, pubkeyHex) index lets one key appear in several groups but only once in
 * each. The generated id is separate from that pair.
 */
data class GroupPeer(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val groupId: String,
    val pubkeyHex: String,
    val x25519PubkeyHex: String,
    val messagingOnion: String,
    val displayName: String,
    val addedAt: Long,
    val profilePictureBase64: String? = null
)
