package com.veldato.database.dao

import com.veldato.database.entities.PendingProfilePhoto

/**
 * Profile photos still to be pushed to contacts, one row per contact.
 */
interface PendingProfilePhotoDao {
    suspend fun delete(contactId: Long)

    /** Adds the contact's row, or resets it when one is already waiting. */
    suspend fun upsert(row: PendingProfilePhoto)
}
