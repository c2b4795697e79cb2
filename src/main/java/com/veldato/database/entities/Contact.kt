/*
 * Defines the contacts row. messages and message_reactions reference its id with cascading
 * deletes, so removing a contact also removes those rows.
 */
package com.veldato.database.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A friend: identity keys, the onion services that reach them, and how the user knows them.
 * friendshipStatus is "PENDING_SENT" until the handshake completes, then "CONFIRMED".
 */
@Entity(
    tableName = "contacts",
    indices = [
        Index("solanaAddress", unique = true),
        Index("publicKeyBase64"),
        Index("friendRequestOnion"),
        Index("messagingOnion")
    ]
)
/**
 * An id of 0 lets Room assign one. The unique solanaAddress index rejects a second contact with
 * the same address. addedTimestamp and lastContactTimestamp default to the clock reading when the
 * object is built, not when the row is written.
 */
data class Contact(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val displayName: String,
    val solanaAddress: String,
    val publicKeyBase64: String,
    val x25519PublicKeyBase64: String,
    val kyberPublicKeyBase64: String? = null,
    val torOnionAddress: String? = null,
    val friendRequestOnion: String,
    val messagingOnion: String? = null,
    val voiceOnion: String? = null,
    val ipfsCid: String? = null,
    val contactPin: String? = null,
    val profilePictureBase64: String? = null,
    val addedTimestamp: Long = System.currentTimeMillis(),
    val lastContactTimestamp: Long = System.currentTimeMillis(),
    val trustLevel: Int = 0,
    val isDistressContact: Boolean = false,
    val notes: String? = null,
    val isBlocked: Boolean = false,
    val friendshipStatus: String = "PENDING_SENT",
    val needsTapSync: Boolean = false,
    val isPinned: Boolean = false,
    val nickname: String? = null
)
