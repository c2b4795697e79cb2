package com.veldato.database.dao

import androidx.room.RoomDatabase
import androidx.room.util.performSuspending

/**
 * Implements PendingProfilePhotoDao over the pending_profile_photo table.
 */
public class PendingProfilePhotoDao_Impl(
  private val __db: RoomDatabase,
) : PendingProfilePhotoDao {
  public override suspend fun delete(contactId: Long) {
    val _sql: String = "DELETE FROM pending_profile_photo WHERE contactId = ?"
    performSuspending(__db, false, true) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindLong(1, contactId)
        _stmt.step()
      }
    }
  }
}
