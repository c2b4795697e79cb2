/*
 * Stores seen ids through a Room insert adapter and answers lookups with raw SQL. Reads use
 * performSuspending read-only without a transaction, and writes use a writable connection inside
 * one. The adapter is built once in init and shared with the companion writer, which runs it on a
 * connection the caller supplies.
 */
package com.veldato.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.veldato.database.entities.ReceivedId

/**
 * Implements ReceivedIdDao over the received_ids table, whose receivedId column is unique.
 */
public class ReceivedIdDao_Impl(
  __db: RoomDatabase,
) : ReceivedIdDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfReceivedId: EntityInsertAdapter<ReceivedId>

  init {
    this.__db = __db
    // nullif(?, 0) turns an id of 0 into NULL so that SQLite assigns a fresh rowid; a nonzero id
    // is stored as given.
    this.__insertAdapterOfReceivedId = object : EntityInsertAdapter<ReceivedId>() {
      // OR IGNORE: a known id is not stored again and the insert returns -1.
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `received_ids` (`id`,`receivedId`,`idType`,`receivedTimestamp`,`processed`) VALUES (nullif(?, 0),?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ReceivedId) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.receivedId)
        statement.bindText(3, entity.idType)
        statement.bindLong(4, entity.receivedTimestamp)
        // processed is stored as 1 or 0.
        statement.bindLong(5, if (entity.processed) 1L else 0L)
      }
    }
  }

  public override suspend fun insertReceivedId(receivedId: ReceivedId): Long =
      performSuspending(__db, false, true) { __insertAdapterOfReceivedId.insertAndReturnId(it, receivedId) }

  /**
   * Both receivedId and idType must match, so an id recorded under one type is reported absent
   * under another. EXISTS yields 0 or 1, and a step that returns no row reads as false.
   */
  public override suspend fun exists(receivedId: String, idType: String): Boolean {
    val _sql: String = "SELECT EXISTS(SELECT 1 FROM received_ids WHERE receivedId = ? AND idType = ?)"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, receivedId)
        _stmt.bindText(2, idType)
        _stmt.step() && _stmt.getLong(0) != 0L
      }
    }
  }

  /**
   * Matches on receivedId alone, so the row is removed whatever its idType.
   */
  public override suspend fun deleteById(receivedId: String) {
    val _sql: String = "DELETE FROM received_ids WHERE receivedId = ?"
    performSuspending(__db, false, true) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, receivedId)
        _stmt.step()
      }
    }
  }

  public companion object {
    @JvmStatic
    fun writeReceivedId(dao: ReceivedIdDao_Impl, entity: ReceivedId, connection: h4.a_2): Long =
        dao.__insertAdapterOfReceivedId.insertAndReturnId(connection, entity)
  }
}
