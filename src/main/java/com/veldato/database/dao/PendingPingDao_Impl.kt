/*
 * Implements PendingPingDao over the table pending_pings using blocking calls that hold the
 * calling thread until SQLite finishes. Writes run in a transaction, and reads are read-only.
 * upsert stores a ping's signer and expiry, getSigner looks up the signer for a ping, and the
 * delete and purge methods remove pings by id, by signer or by expiry. The companion exposes the
 * insert and the delete-by-signer statement for a connection the caller already holds.
 */
package com.veldato.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import com.veldato.database.entities.PendingPing
import kotlin.reflect.KClass

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION_CAST", "REDUNDANT_CAST", "ASSIGNED_BUT_NEVER_ACCESSED_VARIABLE", "USELESS_CAST"])
public class PendingPingDao_Impl(
  __db: RoomDatabase,
) : PendingPingDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfPendingPing: EntityInsertAdapter<PendingPing>
  init {
    this.__db = __db
    this.__insertAdapterOfPendingPing = object : EntityInsertAdapter<PendingPing>() {
      // OR REPLACE lets a new row overwrite an existing one that clashes on a uniqueness
      // constraint, so storing the same ping again updates its signer and expiry.
      public override fun createQuery(): String =
          "INSERT OR REPLACE INTO `pending_pings` (`pingId`,`signerPubKey`,`expiresAtElapsed`) VALUES (?,?,?)"

      public override fun bind(statement: SQLiteStatement, entity: PendingPing) {
        statement.bindText(1, entity.pingId)
        statement.bindBlob(2, entity.signerPubKey)
        statement.bindLong(3, entity.expiresAtElapsed)
      }
    }
  }

  /**
   * Blocks until the insert commits in its own write transaction.
   */
  public override fun upsert(entity: PendingPing): Unit = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfPendingPing.insert(_connection, entity)
  }

  public override fun getSigner(id: String): ByteArray? {
    val _sql: String = "SELECT signerPubKey FROM pending_pings WHERE pingId = ? LIMIT 1"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _result: ByteArray?
        if (_stmt.step()) {
          val _tmp: ByteArray?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getBlob(0)
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun delete(id: String): Unit {
    val _sql: String = "DELETE FROM pending_pings WHERE pingId = ?"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun deleteBySigner(signerPubKey: ByteArray): Unit {
    // SQLite compares blobs byte by byte, so a key differing in length or in any single byte
    // deletes nothing.
    val _sql: String = "DELETE FROM pending_pings WHERE signerPubKey = ?"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindBlob(_argIndex, signerPubKey)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun purgeExpired(now: Long): Unit {
    // Deletes pings whose expiresAtElapsed is strictly less than now. Example: with now=100, an
    // expiry of 99 is removed and an expiry of 100 is kept.
    val _sql: String = "DELETE FROM pending_pings WHERE expiresAtElapsed < ?"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, now)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun count(): Int {
    val _sql: String = "SELECT COUNT(*) FROM pending_pings"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) yields one row even for an empty table. The else branch still guards against no
        // row by returning 0. The 64-bit count is narrowed to Int.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    @JvmStatic
    fun writePendingPing(dao: PendingPingDao_Impl, entity: PendingPing, connection: h4.a_2): Long =
        dao.__insertAdapterOfPendingPing.insertAndReturnId(connection, entity)

    /** What deleteBySigner runs, on a connection the caller already holds. */
    @JvmStatic
    fun deleteBySignerStatement(signerPubKey: ByteArray, connection: h4.a_2): Any {
        // use closes the prepared statement even if bind or step throws. No transaction is opened
        // here.
        connection.prepare("DELETE FROM pending_pings WHERE signerPubKey = ?").use { it.bindBlob(1, signerPubKey); it.step() }
        return Unit
    }

    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
