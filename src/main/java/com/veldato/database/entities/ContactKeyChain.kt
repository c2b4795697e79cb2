/*
 * Stores one row of ratchet key state per contact in Room: a root key, a send chain key and a
 * receive chain key as Base64 text, plus a message counter for each direction. The unique index on
 * contactId allows at most one row per contact, and the cascading foreign key deletes that row
 * with its Contact.
 */
package com.veldato.database.entities

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Double Ratchet key state for forward secrecy
 * Each contact has independent chains for each direction
 */
@Entity(
    tableName = "contact_key_chains",
    foreignKeys = [
        ForeignKey(
            entity = Contact::class,
            parentColumns = ["id"],
            childColumns = ["contactId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index("contactId", unique = true)]
)
/**
 * An id of 0 lets Room assign one on insert, and both timestamps default to construction time.
 */
data class ContactKeyChain(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,

    val contactId: Long,

    val rootKeyBase64: String,
    val sendChainKeyBase64: String,
    val receiveChainKeyBase64: String,

    val sendCounter: Long = 0,
    val receiveCounter: Long = 0,

    val createdTimestamp: Long = System.currentTimeMillis(),
    val lastEvolutionTimestamp: Long = System.currentTimeMillis()
)
