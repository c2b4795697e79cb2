package com.veldato.database.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** A group chat, kept in step among its members by CRDT operations. */
@Entity(tableName = "groups", indices = [Index("groupId", unique = true)])
data class Group(
    @PrimaryKey
    val groupId: String,
    val name: String,
    val groupSecretB64: String,
    val groupIcon: String? = null,
    val createdAt: Long,
    val lastActivityTimestamp: Long,
    val isMuted: Boolean = false,
    val description: String? = null,
    val memberCount: Int = 0,
    val lastMessagePreview: String? = null,
    val isPendingInvite: Boolean = false,
    val isPinned: Boolean = false,
    val unreadCount: Int = 0
)
