/*
 * Stores keys for out-of-order messages in skipped_message_keys with hand-written SQL. insertAll
 * and both companion writers funnel into one INSERT OR REPLACE statement, which is prepared and
 * closed once per key. Reads run read-only without a transaction.
 */
package com.veldato.database.dao

import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import com.veldato.database.entities.SkippedMessageKey

public class SkippedMessageKeyDao_Impl(
  private val __db: RoomDatabase,
) : SkippedMessageKeyDao {
  public override suspend fun insertAll(keys: List<SkippedMessageKey>) {
    // The whole batch runs in one transaction on one connection. An empty list writes nothing.
    performSuspending(__db, false, true) { _connection -> keys.forEach { writeSkippedMessageKey(this, it, _connection) } }
  }

  public override suspend fun get(contactId: Long, sequence: Long): SkippedMessageKey? {
    val _sql: String = "SELECT id, contactId, sequence, messageKey, timestamp FROM skipped_message_keys WHERE contactId = ? AND sequence = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindLong(1, contactId)
        _stmt.bindLong(2, sequence)
        // Columns are read by position in SELECT order, with id read as text and messageKey as a
        // blob. If several rows share a contact and sequence, LIMIT 1 returns only the first.
        if (_stmt.step()) SkippedMessageKey(_stmt.getText(0), _stmt.getLong(1), _stmt.getLong(2), _stmt.getBlob(3), _stmt.getLong(4)) else null
      }
    }
  }

  /**
   * Deleting a key that is not stored is a no-op.
   */
  public override suspend fun delete(contactId: Long, sequence: Long) {
    val _sql: String = "DELETE FROM skipped_message_keys WHERE contactId = ? AND sequence = ?"
    performSuspending(__db, false, true) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindLong(1, contactId)
        _stmt.bindLong(2, sequence)
        _stmt.step()
      }
    }
  }

  public companion object {
    @JvmStatic
    fun writeSkippedMessageKey(dao: SkippedMessageKeyDao_Impl, entity: SkippedMessageKey, connection: SQLiteConnection): Any =
        connection.prepare("INSERT OR REPLACE INTO skipped_message_keys (id, contactId, sequence, messageKey, timestamp) VALUES (?, ?, ?, ?, ?)").use {
            it.bindText(1, entity.id)
            it.bindLong(2, entity.contactId)
            it.bindLong(3, entity.sequence)
            it.bindBlob(4, entity.messageKey)
            it.bindLong(5, entity.timestamp)
            it.step()
        }

    /**
     * Writes each entity in list order through writeSkippedMessageKey. Because forEach yields
     * Unit, the step results are dropped.
     */
    @JvmStatic
    fun writeSkippedMessageKeyList(dao: SkippedMessageKeyDao_Impl, entities: List<SkippedMessageKey>, connection: h4.a_2): Any =
        entities.forEach { writeSkippedMessageKey(dao, it, connection) }
  }
}
