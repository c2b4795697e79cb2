package com.veldato.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A profile photo still to be pushed to a contact. */
@Entity(tableName = "pending_profile_photo")
data class PendingProfilePhoto(
    @PrimaryKey
    val contactId: Long,
    val retryCount: Int = 0,
    val nextRetryAtMs: Long,
    val createdAtMs: Long
)
