/*
 * Defines message_reactions rows. Each row belongs to a contact and is deleted with it through the
 * cascading foreign key.
 */
package com.veldato.database.entities

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/** One reactor's emoji on one message; removing it keeps the row with isRemoved set. */
@Entity(
    tableName = "message_reactions",
    foreignKeys = [
        ForeignKey(
            entity = Contact::class,
            parentColumns = ["id"],
            childColumns = ["contactId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [
        Index("contactId"),
        Index("targetMessageId"),
        Index("contactId", "targetMessageId"),
        Index("contactId", "targetMessageId", "reactorPubKey", unique = true)
    ]
)
/**
 * The unique (contactId, targetMessageId, reactorPubKey) index allows one row per reactor per
 * message in a conversation. A reactor therefore holds at most one emoji there, whether or not it
 * is marked removed.
 */
data class MessageReaction(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val contactId: Long,
    val targetMessageId: String,
    val reactorPubKey: String,
    val emoji: String,
    val isRemoved: Boolean = false,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
)
