/*
 * Writes and removes pending_profile_photo rows with hand-written SQL. Each write goes through
 * performSuspending on a writable connection inside a transaction. The companion writer repeats
 * the upsert statement on a connection the caller already holds, with no transaction of its own.
 */
package com.veldato.database.dao

import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import com.veldato.database.entities.PendingProfilePhoto

/**
 * Implements PendingProfilePhotoDao over the pending_profile_photo table.
 */
public class PendingProfilePhotoDao_Impl(
  private val __db: RoomDatabase,
) : PendingProfilePhotoDao {
  public override suspend fun delete(contactId: Long) {
    // A contactId with no row deletes nothing and raises no error.
    val _sql: String = "DELETE FROM pending_profile_photo WHERE contactId = ?"
    performSuspending(__db, false, true) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindLong(1, contactId)
        _stmt.step()
      }
    }
  }

  public override suspend fun upsert(row: PendingProfilePhoto) {
    // OR REPLACE on the contactId primary key swaps out a waiting row entirely, so retryCount and
    // both times come from the new row: upserting {contactId 7, retryCount 0} over {7, retryCount
    // 3} leaves retryCount 0.
    val _sql: String = "INSERT OR REPLACE INTO pending_profile_photo (contactId, retryCount, nextRetryAtMs, createdAtMs) VALUES (?, ?, ?, ?)"
    performSuspending(__db, false, true) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindLong(1, row.contactId)
        _stmt.bindLong(2, row.retryCount.toLong())
        _stmt.bindLong(3, row.nextRetryAtMs)
        _stmt.bindLong(4, row.createdAtMs)
        _stmt.step()
      }
    }
  }

  public companion object {
    @JvmStatic
    fun writePendingProfilePhoto(dao: PendingProfilePhotoDao_Impl, entity: PendingProfilePhoto, connection: h4.a_2): Any =
        connection.prepare("INSERT OR REPLACE INTO pending_profile_photo (contactId, retryCount, nextRetryAtMs, createdAtMs) VALUES (?, ?, ?, ?)").use {
            it.bindLong(1, entity.contactId)
            it.bindLong(2, entity.retryCount.toLong())
            it.bindLong(3, entity.nextRetryAtMs)
            it.bindLong(4, entity.createdAtMs)
            it.step()
        }
  }
}
