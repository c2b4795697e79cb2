/*
 * Stores and reads operation-log rows in the `crdt_op_log` table through a Room database, turning
 * each row into a `CrdtOpLog` and back. All writes go through one shared insert adapter, which
 * skips any row that breaks a uniqueness constraint. The read methods share one pattern: prepare
 * the SQL, bind the arguments by position, step through the rows and close the statement in
 * `finally`. Reads run read-only without a transaction. Inserts and deletes run writable inside a
 * transaction.
 */
package com.veldato.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.veldato.database.entities.CrdtOpLog
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class CrdtOpLogDao_Impl(
  db: RoomDatabase,
) : CrdtOpLogDao {
  /**
   * Database that every query and write in this class runs against.
   */
  private val __db: RoomDatabase

  /**
   * Single insert adapter shared by `insertOp`, `insertOps` and both companion helpers, so all
   * inserts get the same conflict handling.
   */
  private val __insertAdapterOfCrdtOpLog: EntityInsertAdapter<CrdtOpLog>

  init {
    this.__db = db
    this.__insertAdapterOfCrdtOpLog = object : EntityInsertAdapter<CrdtOpLog>() {
      // `OR IGNORE` makes a conflicting row a silent no-op instead of an error, so inserting an op
      // that is already stored leaves the existing row unchanged.
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `crdt_op_log` (`opId`,`groupId`,`opType`,`opBytes`,`lamport`,`createdAt`) VALUES (?,?,?,?,?,?)"

      // Bind positions 1 to 6 must follow the column order in the INSERT text above; reordering
      // either one alone would write values into the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: CrdtOpLog) {
        statement.bindText(1, entity.opId)
        statement.bindText(2, entity.groupId)
        statement.bindText(3, entity.opType)
        statement.bindBlob(4, entity.opBytes)
        statement.bindLong(5, entity.lamport)
        statement.bindLong(6, entity.createdAt)
      }
    }
  }

  /**
   * The arguments are read-only false and in-transaction true, so the write gets a writable
   * connection inside a transaction.
   */
  public override suspend fun insertOp(op: CrdtOpLog): Unit = performSuspending(__db, false, true)
      { _connection ->
    __insertAdapterOfCrdtOpLog.insert(_connection, op)
  }

  /**
   * All rows go in one transaction, so a thrown error rolls back the whole batch, while
   * conflicting rows are only skipped.
   */
  public override suspend fun insertOps(ops: List<CrdtOpLog>): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfCrdtOpLog.insert(_connection, ops)
  }

  /**
   * Rows come back in Lamport order, with `createdAt` breaking ties: rows with lamport 5 and
   * createdAt 100 and 90 come back as 90 first, then 100.
   */
  public override suspend fun getOpsForGroup(groupId: String): List<CrdtOpLog> {
    val _sql: String = "SELECT * FROM crdt_op_log WHERE groupId = ? ORDER BY lamport ASC, createdAt ASC"
    // Read-only and outside a transaction, unlike the write methods.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, groupId)
        // `SELECT *` does not fix column positions, so each index is looked up by name; a missing
        // column throws before any row is read.
        val _columnIndexOfOpId: Int = getColumnIndexOrThrow(_stmt, "opId")
        val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "groupId")
        val _columnIndexOfOpType: Int = getColumnIndexOrThrow(_stmt, "opType")
        val _columnIndexOfOpBytes: Int = getColumnIndexOrThrow(_stmt, "opBytes")
        val _columnIndexOfLamport: Int = getColumnIndexOrThrow(_stmt, "lamport")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<CrdtOpLog> = mutableListOf()
        // Each `step()` moves to the next row and returns false after the last one, so a group
        // with no rows gives an empty list.
        while (_stmt.step()) {
          val _item: CrdtOpLog
          val _tmpOpId: String
          _tmpOpId = _stmt.getText(_columnIndexOfOpId)
          val _tmpGroupId: String
          _tmpGroupId = _stmt.getText(_columnIndexOfGroupId)
          val _tmpOpType: String
          _tmpOpType = _stmt.getText(_columnIndexOfOpType)
          val _tmpOpBytes: ByteArray
          _tmpOpBytes = _stmt.getBlob(_columnIndexOfOpBytes)
          val _tmpLamport: Long
          _tmpLamport = _stmt.getLong(_columnIndexOfLamport)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = CrdtOpLog(_tmpOpId,_tmpGroupId,_tmpOpType,_tmpOpBytes,_tmpLamport,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getOpsAfter(
    groupId: String,
    afterLamport: Long,
    limit: Int,
  ): List<CrdtOpLog> {
    // Returns only rows with lamport strictly above `afterLamport`, at most `limit` rows. For
    // example, with lamports 9, 11, 11, 12, 14, afterLamport 10 and limit 3, the result holds 11,
    // 11 and 12. There is no `createdAt` tie-break here, so the order among equal lamports is not
    // fixed.
    val _sql: String = "SELECT * FROM crdt_op_log WHERE groupId = ? AND lamport > ? ORDER BY lamport ASC LIMIT ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, groupId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, afterLamport)
        _argIndex = 3
        // `LIMIT` is bound as a long. In SQLite a limit of 0 returns no rows, and a negative limit
        // removes the bound.
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfOpId: Int = getColumnIndexOrThrow(_stmt, "opId")
        val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "groupId")
        val _columnIndexOfOpType: Int = getColumnIndexOrThrow(_stmt, "opType")
        val _columnIndexOfOpBytes: Int = getColumnIndexOrThrow(_stmt, "opBytes")
        val _columnIndexOfLamport: Int = getColumnIndexOrThrow(_stmt, "lamport")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<CrdtOpLog> = mutableListOf()
        while (_stmt.step()) {
          val _item: CrdtOpLog
          val _tmpOpId: String
          _tmpOpId = _stmt.getText(_columnIndexOfOpId)
          val _tmpGroupId: String
          _tmpGroupId = _stmt.getText(_columnIndexOfGroupId)
          val _tmpOpType: String
          _tmpOpType = _stmt.getText(_columnIndexOfOpType)
          val _tmpOpBytes: ByteArray
          _tmpOpBytes = _stmt.getBlob(_columnIndexOfOpBytes)
          val _tmpLamport: Long
          _tmpLamport = _stmt.getLong(_columnIndexOfLamport)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = CrdtOpLog(_tmpOpId,_tmpGroupId,_tmpOpType,_tmpOpBytes,_tmpLamport,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getMaxLamport(groupId: String): Long? {
    // `MAX` over no matching rows still returns one row, holding NULL.
    val _sql: String = "SELECT MAX(lamport) FROM crdt_op_log WHERE groupId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, groupId)
        val _result: Long?
        if (_stmt.step()) {
          val _tmp: Long?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0)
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

  public override suspend fun opExists(opId: String): Boolean {
    // Checks `opId` across every group, not within one group. `EXISTS` yields exactly 1 or 0.
    val _sql: String = "SELECT EXISTS(SELECT 1 FROM crdt_op_log WHERE opId = ?)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, opId)
        val _result: Boolean
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          // Any nonzero value is read as true.
          _result = _tmp != 0
        } else {
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getOpCount(groupId: String): Int {
    // `COUNT(*)` returns 0 for an unknown group, not NULL, so no null check is needed.
    val _sql: String = "SELECT COUNT(*) FROM crdt_op_log WHERE groupId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, groupId)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          // The count is read as a long and narrowed to Int, so counts above `Int.MAX_VALUE` would
          // wrap.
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

  public override suspend fun getMembershipOps(groupId: String): List<CrdtOpLog> {
    // Keeps only rows whose `opType` exactly matches one of the seven listed strings. The match is
    // case-sensitive, so any other spelling is left out. Ordered by lamport only.
    val _sql: String = "SELECT * FROM crdt_op_log WHERE groupId = ? AND opType IN ('GroupCreate', 'MemberInvite', 'MemberAccept', 'MemberRemove', 'RoleSet', 'MemberMute', 'MemberReport') ORDER BY lamport ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, groupId)
        val _columnIndexOfOpId: Int = getColumnIndexOrThrow(_stmt, "opId")
        val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "groupId")
        val _columnIndexOfOpType: Int = getColumnIndexOrThrow(_stmt, "opType")
        val _columnIndexOfOpBytes: Int = getColumnIndexOrThrow(_stmt, "opBytes")
        val _columnIndexOfLamport: Int = getColumnIndexOrThrow(_stmt, "lamport")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<CrdtOpLog> = mutableListOf()
        while (_stmt.step()) {
          val _item: CrdtOpLog
          val _tmpOpId: String
          _tmpOpId = _stmt.getText(_columnIndexOfOpId)
          val _tmpGroupId: String
          _tmpGroupId = _stmt.getText(_columnIndexOfGroupId)
          val _tmpOpType: String
          _tmpOpType = _stmt.getText(_columnIndexOfOpType)
          val _tmpOpBytes: ByteArray
          _tmpOpBytes = _stmt.getBlob(_columnIndexOfOpBytes)
          val _tmpLamport: Long
          _tmpLamport = _stmt.getLong(_columnIndexOfLamport)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = CrdtOpLog(_tmpOpId,_tmpGroupId,_tmpOpType,_tmpOpBytes,_tmpLamport,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs in a writable transaction like the inserts. A group with no rows deletes nothing and
   * raises no error.
   */
  public override suspend fun deleteOpsForGroup(groupId: String): Unit = performSuspending(__db,
      false, true) { _connection ->
    val _sql: String = "DELETE FROM crdt_op_log WHERE groupId = ?"
    // `use` closes the statement even if binding or stepping throws.
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, groupId)
      // A single `step()` runs the DELETE; it returns no rows to read.
      _stmt.step()
    }
  }

  /**
   * The helpers below reach the private insert adapter from outside an instance, on a
   * caller-supplied connection. They return the adapter's result typed as `Any`.
   */
  public companion object {
    @JvmStatic
    fun writeCrdtOpLog(dao: CrdtOpLogDao_Impl, entity: CrdtOpLog, connection: h4.a_2): Any =
        dao.__insertAdapterOfCrdtOpLog.insert(connection, entity)

    @JvmStatic
    fun writeCrdtOpLogList(dao: CrdtOpLogDao_Impl, entities: List<CrdtOpLog>, connection: h4.a_2): Any =
        dao.__insertAdapterOfCrdtOpLog.insert(connection, entities)

    /**
     * The entity's columns map straight to text, blob and long values, so no type converters are
     * listed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
