/*
 * Reads vault_items with raw SQL. Writes go through ActivityActionCallback, or through the
 * companion writer's INSERT OR REPLACE on a caller-held connection. Calls through
 * performSuspending read read-only and write inside a transaction.
 */
package com.veldato.database.dao

import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import app.tasks.ActivityActionCallback
import com.veldato.database.entities.VaultItem

public class VaultItemDao_Impl(
  private val __db: RoomDatabase,
) : VaultItemDao {
  public override suspend fun getAll(): List<VaultItem> =
      performSuspending(__db, true, false) { _connection ->
        _connection.prepare("SELECT id, type, data, fileName, duration, senderName, sourceTimestamp, createdAtMs FROM vault_items ORDER BY createdAtMs DESC").use { _stmt ->
          val _result = mutableListOf<VaultItem>()
          while (_stmt.step()) {
            // Nullable columns are tested with isNull first, so SQL NULL becomes Kotlin null. id,
            // type and createdAtMs are read unchecked. Every column is read by its position in
            // SELECT order.
            _result += VaultItem(
                id = _stmt.getText(0),
                type = _stmt.getText(1),
                data = if (_stmt.isNull(2)) null else _stmt.getText(2),
                fileName = if (_stmt.isNull(3)) null else _stmt.getText(3),
                duration = if (_stmt.isNull(4)) null else _stmt.getDouble(4),
                senderName = if (_stmt.isNull(5)) null else _stmt.getText(5),
                sourceTimestamp = if (_stmt.isNull(6)) null else _stmt.getLong(6),
                createdAtMs = _stmt.getLong(7),
            )
          }
          // An empty table yields an empty list.
          _result
        }
      }

  /** Through the merged callback's write (kind 24), which takes the connection under its renamed type. */
  public override suspend fun insert(item: VaultItem) {
    // _connection is wrapped in an object whose SQLiteConnection members all delegate to it, so
    // the callback's write runs on this transaction's connection.
    performSuspending(__db, false, true) { _connection ->
      ActivityActionCallback(this, 24, item).invoke(object : h4.a_2, SQLiteConnection by _connection {})
    }
  }

  public override suspend fun deleteById(id: String) {
    performSuspending(__db, false, true) { _connection ->
      _connection.prepare("DELETE FROM vault_items WHERE id = ?").use { _stmt ->
        _stmt.bindText(1, id)
        // An id with no row deletes nothing.
        _stmt.step()
      }
    }
  }

  public companion object {
    /**
     * With OR REPLACE, a row that clashes on a unique key is replaced rather than kept beside the
     * new one.
     */
    @JvmStatic
    fun writeVaultItem(dao: VaultItemDao_Impl, entity: VaultItem, connection: h4.a_2): Any =
        connection.prepare("INSERT OR REPLACE INTO vault_items (id, type, data, fileName, duration, senderName, sourceTimestamp, createdAtMs) VALUES (?, ?, ?, ?, ?, ?, ?, ?)").use {
            it.bindText(1, entity.id)
            it.bindText(2, entity.type)
            // Each nullable field binds SQL NULL when it is null, so getAll reads it back as null.
            if (entity.data == null) it.bindNull(3) else it.bindText(3, entity.data)
            if (entity.fileName == null) it.bindNull(4) else it.bindText(4, entity.fileName)
            if (entity.duration == null) it.bindNull(5) else it.bindDouble(5, entity.duration)
            if (entity.senderName == null) it.bindNull(6) else it.bindText(6, entity.senderName)
            if (entity.sourceTimestamp == null) it.bindNull(7) else it.bindLong(7, entity.sourceTimestamp)
            it.bindLong(8, entity.createdAtMs)
            it.step()
        }
  }
}
