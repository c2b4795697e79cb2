package com.veldato.database.dao

/**
 * Profile photos still to be pushed to contacts, one row per contact.
 */
interface PendingProfilePhotoDao {
    suspend fun delete(contactId: Long)
}
