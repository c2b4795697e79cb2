/*
 * Stores rows of the ping_inbox table and moves them between numeric states, with one SQL
 * statement per DAO method run on a Room connection. Reads go through performSuspending in
 * read-only mode and return mapped PingInbox rows, counts or single columns. Writes run inside a
 * transaction and return how many rows the statement changed. Most state changes are conditional
 * UPDATEs whose WHERE clause checks the current state, so 1 means the move happened and 0 means
 * the row was missing or in another state. The claim methods all write state 10, failAutoDownload
 * and releaseStuckClaims move rows on to 11 or 12 by attempt count, and the delete methods prune
 * rows by state and age.
 */
package com.veldato.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.veldato.database.entities.PingInbox
import app.database.adapter.PendingCountResult
import app.database.adapter.PingStateSnapshot

/**
 * Holds only the database handle and keeps no statement or cursor between calls: each method
 * prepares its own statement inside the performSuspending block and closes it in finally, even
 * when binding or stepping throws.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
public class PingInboxDao_Impl(
  private val db: RoomDatabase,
) : PingInboxDao {
  /**
   * Shared insert adapter: createQuery supplies the SQL and bind fills its 13 placeholders from a
   * PingInbox; insert and the companion's writePingInbox both use it.
   */
  private val insertAdapterOfPingInbox: EntityInsertAdapter<PingInbox> = object :
      EntityInsertAdapter<PingInbox>() {
    // OR REPLACE deletes any existing row whose key clashes with the new one before inserting, so
    // every column, including attemptCount and all timestamps, takes the entity's values rather
    // than keeping the stored ones.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `ping_inbox` (`pingId`,`contactId`,`state`,`firstSeenAt`,`lastUpdatedAt`,`lastPingAt`,`pingAckedAt`,`pongSentAt`,`msgAckedAt`,`attemptCount`,`pingWireBytesBase64`,`downloadQueuedAt`,`lastPongSentAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

    // Placeholder numbers follow the column list in createQuery one to one; adding or reordering a
    // column means changing the list and these indices together, or values land in the wrong
    // columns.
    protected override fun bind(statement: SQLiteStatement, entity: PingInbox) {
      statement.bindText(1, entity.pingId)
      statement.bindLong(2, entity.contactId)
      // state and attemptCount are Ints widened to Long because SQLiteStatement binds integers
      // only as Long.
      statement.bindLong(3, entity.state.toLong())
      statement.bindLong(4, entity.firstSeenAt)
      statement.bindLong(5, entity.lastUpdatedAt)
      statement.bindLong(6, entity.lastPingAt)
      // Each nullable field is bound with bindNull when absent, so the column holds SQL NULL,
      // which the readers turn back into null through isNull; binding 0 instead would make a
      // missing timestamp read back as a real one.
      val _tmpPingAckedAt: Long? = entity.pingAckedAt
      if (_tmpPingAckedAt == null) {
        statement.bindNull(7)
      } else {
        statement.bindLong(7, _tmpPingAckedAt)
      }
      val _tmpPongSentAt: Long? = entity.pongSentAt
      if (_tmpPongSentAt == null) {
        statement.bindNull(8)
      } else {
        statement.bindLong(8, _tmpPongSentAt)
      }
      val _tmpMsgAckedAt: Long? = entity.msgAckedAt
      if (_tmpMsgAckedAt == null) {
        statement.bindNull(9)
      } else {
        statement.bindLong(9, _tmpMsgAckedAt)
      }
      statement.bindLong(10, entity.attemptCount.toLong())
      // The base64 text is stored as given; null leaves the column NULL, the same state
      // clearPingWireBytes produces on an existing row.
      val _tmpPingWireBytesBase64: String? = entity.pingWireBytesBase64
      if (_tmpPingWireBytesBase64 == null) {
        statement.bindNull(11)
      } else {
        statement.bindText(11, _tmpPingWireBytesBase64)
      }
      val _tmpDownloadQueuedAt: Long? = entity.downloadQueuedAt
      if (_tmpDownloadQueuedAt == null) {
        statement.bindNull(12)
      } else {
        statement.bindLong(12, _tmpDownloadQueuedAt)
      }
      val _tmpLastPongSentAt: Long? = entity.lastPongSentAt
      if (_tmpLastPongSentAt == null) {
        statement.bindNull(13)
      } else {
        statement.bindLong(13, _tmpLastPongSentAt)
      }
    }
  }

  /**
   * Runs as a write (not read-only, in a transaction) and returns the rowid from
   * insertAndReturnId; because of OR REPLACE, inserting over an existing key still succeeds and
   * yields the new row's id.
   */
  public override suspend fun insert(pingInbox: PingInbox): Long = performSuspending(db, false,
      true) { _connection ->
    insertAdapterOfPingInbox.insertAndReturnId(_connection, pingInbox)
  }

  /**
   * Returns the row whose pingId matches, or null when none does.
   */
  public override suspend fun getByPingId(pingId: String): PingInbox? {
    val _sql: String = "SELECT * FROM ping_inbox WHERE pingId = ?"
    // Read-only and outside a transaction, since the lookup is a single SELECT that needs no
    // atomicity beyond the statement itself.
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, pingId)
        // Columns are found by name because the query uses SELECT *, so the table's column order
        // does not matter; a missing column makes getColumnIndexOrThrow throw before any row is
        // read.
        val _columnIndexOfPingId: Int = getColumnIndexOrThrow(_stmt, "pingId")
        val _columnIndexOfContactId: Int = getColumnIndexOrThrow(_stmt, "contactId")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfFirstSeenAt: Int = getColumnIndexOrThrow(_stmt, "firstSeenAt")
        val _columnIndexOfLastUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "lastUpdatedAt")
        val _columnIndexOfLastPingAt: Int = getColumnIndexOrThrow(_stmt, "lastPingAt")
        val _columnIndexOfPingAckedAt: Int = getColumnIndexOrThrow(_stmt, "pingAckedAt")
        val _columnIndexOfPongSentAt: Int = getColumnIndexOrThrow(_stmt, "pongSentAt")
        val _columnIndexOfMsgAckedAt: Int = getColumnIndexOrThrow(_stmt, "msgAckedAt")
        val _columnIndexOfAttemptCount: Int = getColumnIndexOrThrow(_stmt, "attemptCount")
        val _columnIndexOfPingWireBytesBase64: Int = getColumnIndexOrThrow(_stmt,
            "pingWireBytesBase64")
        val _columnIndexOfDownloadQueuedAt: Int = getColumnIndexOrThrow(_stmt, "downloadQueuedAt")
        val _columnIndexOfLastPongSentAt: Int = getColumnIndexOrThrow(_stmt, "lastPongSentAt")
        val _result: PingInbox?
        if (_stmt.step()) {
          val _tmpPingId: String
          // pingId, contactId, state and the first three timestamps are read without a null check,
          // so the entity treats them as always present.
          _tmpPingId = _stmt.getText(_columnIndexOfPingId)
          val _tmpContactId: Long
          _tmpContactId = _stmt.getLong(_columnIndexOfContactId)
          val _tmpState: Int
          // state is stored as an integer and narrowed back to Int with toInt.
          _tmpState = _stmt.getLong(_columnIndexOfState).toInt()
          val _tmpFirstSeenAt: Long
          _tmpFirstSeenAt = _stmt.getLong(_columnIndexOfFirstSeenAt)
          val _tmpLastUpdatedAt: Long
          _tmpLastUpdatedAt = _stmt.getLong(_columnIndexOfLastUpdatedAt)
          val _tmpLastPingAt: Long
          _tmpLastPingAt = _stmt.getLong(_columnIndexOfLastPingAt)
          val _tmpPingAckedAt: Long?
          if (_stmt.isNull(_columnIndexOfPingAckedAt)) {
            _tmpPingAckedAt = null
          } else {
            _tmpPingAckedAt = _stmt.getLong(_columnIndexOfPingAckedAt)
          }
          val _tmpPongSentAt: Long?
          if (_stmt.isNull(_columnIndexOfPongSentAt)) {
            _tmpPongSentAt = null
          } else {
            _tmpPongSentAt = _stmt.getLong(_columnIndexOfPongSentAt)
          }
          val _tmpMsgAckedAt: Long?
          if (_stmt.isNull(_columnIndexOfMsgAckedAt)) {
            _tmpMsgAckedAt = null
          } else {
            _tmpMsgAckedAt = _stmt.getLong(_columnIndexOfMsgAckedAt)
          }
          val _tmpAttemptCount: Int
          _tmpAttemptCount = _stmt.getLong(_columnIndexOfAttemptCount).toInt()
          val _tmpPingWireBytesBase64: String?
          if (_stmt.isNull(_columnIndexOfPingWireBytesBase64)) {
            _tmpPingWireBytesBase64 = null
          } else {
            _tmpPingWireBytesBase64 = _stmt.getText(_columnIndexOfPingWireBytesBase64)
          }
          val _tmpDownloadQueuedAt: Long?
          if (_stmt.isNull(_columnIndexOfDownloadQueuedAt)) {
            _tmpDownloadQueuedAt = null
          } else {
            _tmpDownloadQueuedAt = _stmt.getLong(_columnIndexOfDownloadQueuedAt)
          }
          val _tmpLastPongSentAt: Long?
          if (_stmt.isNull(_columnIndexOfLastPongSentAt)) {
            _tmpLastPongSentAt = null
          } else {
            _tmpLastPongSentAt = _stmt.getLong(_columnIndexOfLastPongSentAt)
          }
          // Constructor arguments are positional and follow the same field order as the insert
          // adapter's column list.
          _result =
              PingInbox(_tmpPingId,_tmpContactId,_tmpState,_tmpFirstSeenAt,_tmpLastUpdatedAt,_tmpLastPingAt,_tmpPingAckedAt,_tmpPongSentAt,_tmpMsgAckedAt,_tmpAttemptCount,_tmpPingWireBytesBase64,_tmpDownloadQueuedAt,_tmpLastPongSentAt)
        } else {
          // No matching row yields null rather than an exception.
          _result = null
        }
        return@performSuspending _result
      } finally {
        // Closing in finally releases the prepared statement whether mapping succeeds or a column
        // lookup throws.
        _stmt.close()
      }
    }
  }

  /**
   * Lists every row of one contact whose state differs from msgStoredState, oldest firstSeenAt
   * first; an empty list means there are none.
   */
  public override suspend fun getPendingByContact(contactId: Long, msgStoredState: Int):
      List<PingInbox> {
    // Both filters are bound parameters, so the excluded state comes from the caller rather than
    // being fixed in the SQL.
    val _sql: String = "SELECT * FROM ping_inbox WHERE contactId = ? AND state != ? ORDER BY firstSeenAt ASC"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, contactId)
        // Placeholders are numbered left to right in the SQL: 1 is contactId, 2 is the excluded
        // state.
        _argIndex = 2
        _stmt.bindLong(_argIndex, msgStoredState.toLong())
        val _columnIndexOfPingId: Int = getColumnIndexOrThrow(_stmt, "pingId")
        val _columnIndexOfContactId: Int = getColumnIndexOrThrow(_stmt, "contactId")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfFirstSeenAt: Int = getColumnIndexOrThrow(_stmt, "firstSeenAt")
        val _columnIndexOfLastUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "lastUpdatedAt")
        val _columnIndexOfLastPingAt: Int = getColumnIndexOrThrow(_stmt, "lastPingAt")
        val _columnIndexOfPingAckedAt: Int = getColumnIndexOrThrow(_stmt, "pingAckedAt")
        val _columnIndexOfPongSentAt: Int = getColumnIndexOrThrow(_stmt, "pongSentAt")
        val _columnIndexOfMsgAckedAt: Int = getColumnIndexOrThrow(_stmt, "msgAckedAt")
        val _columnIndexOfAttemptCount: Int = getColumnIndexOrThrow(_stmt, "attemptCount")
        val _columnIndexOfPingWireBytesBase64: Int = getColumnIndexOrThrow(_stmt,
            "pingWireBytesBase64")
        val _columnIndexOfDownloadQueuedAt: Int = getColumnIndexOrThrow(_stmt, "downloadQueuedAt")
        val _columnIndexOfLastPongSentAt: Int = getColumnIndexOrThrow(_stmt, "lastPongSentAt")
        // The list is filled in cursor order, which the ORDER BY makes oldest firstSeenAt first.
        val _result: MutableList<PingInbox> = mutableListOf()
        // Each step advances one row and the loop ends when step returns false, so a contact with
        // no matching rows gets an empty list, never null.
        while (_stmt.step()) {
          val _item: PingInbox
          val _tmpPingId: String
          _tmpPingId = _stmt.getText(_columnIndexOfPingId)
          val _tmpContactId: Long
          _tmpContactId = _stmt.getLong(_columnIndexOfContactId)
          val _tmpState: Int
          _tmpState = _stmt.getLong(_columnIndexOfState).toInt()
          val _tmpFirstSeenAt: Long
          _tmpFirstSeenAt = _stmt.getLong(_columnIndexOfFirstSeenAt)
          val _tmpLastUpdatedAt: Long
          _tmpLastUpdatedAt = _stmt.getLong(_columnIndexOfLastUpdatedAt)
          val _tmpLastPingAt: Long
          _tmpLastPingAt = _stmt.getLong(_columnIndexOfLastPingAt)
          val _tmpPingAckedAt: Long?
          if (_stmt.isNull(_columnIndexOfPingAckedAt)) {
            _tmpPingAckedAt = null
          } else {
            _tmpPingAckedAt = _stmt.getLong(_columnIndexOfPingAckedAt)
          }
          val _tmpPongSentAt: Long?
          if (_stmt.isNull(_columnIndexOfPongSentAt)) {
            _tmpPongSentAt = null
          } else {
            _tmpPongSentAt = _stmt.getLong(_columnIndexOfPongSentAt)
          }
          val _tmpMsgAckedAt: Long?
          if (_stmt.isNull(_columnIndexOfMsgAckedAt)) {
            _tmpMsgAckedAt = null
          } else {
            _tmpMsgAckedAt = _stmt.getLong(_columnIndexOfMsgAckedAt)
          }
          val _tmpAttemptCount: Int
          _tmpAttemptCount = _stmt.getLong(_columnIndexOfAttemptCount).toInt()
          val _tmpPingWireBytesBase64: String?
          if (_stmt.isNull(_columnIndexOfPingWireBytesBase64)) {
            _tmpPingWireBytesBase64 = null
          } else {
            _tmpPingWireBytesBase64 = _stmt.getText(_columnIndexOfPingWireBytesBase64)
          }
          val _tmpDownloadQueuedAt: Long?
          if (_stmt.isNull(_columnIndexOfDownloadQueuedAt)) {
            _tmpDownloadQueuedAt = null
          } else {
            _tmpDownloadQueuedAt = _stmt.getLong(_columnIndexOfDownloadQueuedAt)
          }
          val _tmpLastPongSentAt: Long?
          if (_stmt.isNull(_columnIndexOfLastPongSentAt)) {
            _tmpLastPongSentAt = null
          } else {
            _tmpLastPongSentAt = _stmt.getLong(_columnIndexOfLastPongSentAt)
          }
          _item =
              PingInbox(_tmpPingId,_tmpContactId,_tmpState,_tmpFirstSeenAt,_tmpLastUpdatedAt,_tmpLastPingAt,_tmpPingAckedAt,_tmpPongSentAt,_tmpMsgAckedAt,_tmpAttemptCount,_tmpPingWireBytesBase64,_tmpDownloadQueuedAt,_tmpLastPongSentAt)
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same filter and order as getPendingByContact but across all contacts, with a single bound
   * parameter.
   */
  public override suspend fun getAllPending(msgStoredState: Int): List<PingInbox> {
    // Rows with equal firstSeenAt come back in an order SQLite does not guarantee.
    val _sql: String = "SELECT * FROM ping_inbox WHERE state != ? ORDER BY firstSeenAt ASC"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, msgStoredState.toLong())
        val _columnIndexOfPingId: Int = getColumnIndexOrThrow(_stmt, "pingId")
        val _columnIndexOfContactId: Int = getColumnIndexOrThrow(_stmt, "contactId")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfFirstSeenAt: Int = getColumnIndexOrThrow(_stmt, "firstSeenAt")
        val _columnIndexOfLastUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "lastUpdatedAt")
        val _columnIndexOfLastPingAt: Int = getColumnIndexOrThrow(_stmt, "lastPingAt")
        val _columnIndexOfPingAckedAt: Int = getColumnIndexOrThrow(_stmt, "pingAckedAt")
        val _columnIndexOfPongSentAt: Int = getColumnIndexOrThrow(_stmt, "pongSentAt")
        val _columnIndexOfMsgAckedAt: Int = getColumnIndexOrThrow(_stmt, "msgAckedAt")
        val _columnIndexOfAttemptCount: Int = getColumnIndexOrThrow(_stmt, "attemptCount")
        val _columnIndexOfPingWireBytesBase64: Int = getColumnIndexOrThrow(_stmt,
            "pingWireBytesBase64")
        val _columnIndexOfDownloadQueuedAt: Int = getColumnIndexOrThrow(_stmt, "downloadQueuedAt")
        val _columnIndexOfLastPongSentAt: Int = getColumnIndexOrThrow(_stmt, "lastPongSentAt")
        val _result: MutableList<PingInbox> = mutableListOf()
        // No LIMIT applies, so every row outside msgStoredState is mapped and held in memory at
        // once.
        while (_stmt.step()) {
          val _item: PingInbox
          val _tmpPingId: String
          _tmpPingId = _stmt.getText(_columnIndexOfPingId)
          val _tmpContactId: Long
          _tmpContactId = _stmt.getLong(_columnIndexOfContactId)
          val _tmpState: Int
          _tmpState = _stmt.getLong(_columnIndexOfState).toInt()
          val _tmpFirstSeenAt: Long
          _tmpFirstSeenAt = _stmt.getLong(_columnIndexOfFirstSeenAt)
          val _tmpLastUpdatedAt: Long
          _tmpLastUpdatedAt = _stmt.getLong(_columnIndexOfLastUpdatedAt)
          val _tmpLastPingAt: Long
          _tmpLastPingAt = _stmt.getLong(_columnIndexOfLastPingAt)
          val _tmpPingAckedAt: Long?
          if (_stmt.isNull(_columnIndexOfPingAckedAt)) {
            _tmpPingAckedAt = null
          } else {
            _tmpPingAckedAt = _stmt.getLong(_columnIndexOfPingAckedAt)
          }
          val _tmpPongSentAt: Long?
          if (_stmt.isNull(_columnIndexOfPongSentAt)) {
            _tmpPongSentAt = null
          } else {
            _tmpPongSentAt = _stmt.getLong(_columnIndexOfPongSentAt)
          }
          val _tmpMsgAckedAt: Long?
          if (_stmt.isNull(_columnIndexOfMsgAckedAt)) {
            _tmpMsgAckedAt = null
          } else {
            _tmpMsgAckedAt = _stmt.getLong(_columnIndexOfMsgAckedAt)
          }
          val _tmpAttemptCount: Int
          _tmpAttemptCount = _stmt.getLong(_columnIndexOfAttemptCount).toInt()
          val _tmpPingWireBytesBase64: String?
          if (_stmt.isNull(_columnIndexOfPingWireBytesBase64)) {
            _tmpPingWireBytesBase64 = null
          } else {
            _tmpPingWireBytesBase64 = _stmt.getText(_columnIndexOfPingWireBytesBase64)
          }
          val _tmpDownloadQueuedAt: Long?
          if (_stmt.isNull(_columnIndexOfDownloadQueuedAt)) {
            _tmpDownloadQueuedAt = null
          } else {
            _tmpDownloadQueuedAt = _stmt.getLong(_columnIndexOfDownloadQueuedAt)
          }
          val _tmpLastPongSentAt: Long?
          if (_stmt.isNull(_columnIndexOfLastPongSentAt)) {
            _tmpLastPongSentAt = null
          } else {
            _tmpLastPongSentAt = _stmt.getLong(_columnIndexOfLastPongSentAt)
          }
          _item =
              PingInbox(_tmpPingId,_tmpContactId,_tmpState,_tmpFirstSeenAt,_tmpLastUpdatedAt,_tmpLastPingAt,_tmpPingAckedAt,_tmpPongSentAt,_tmpMsgAckedAt,_tmpAttemptCount,_tmpPingWireBytesBase64,_tmpDownloadQueuedAt,_tmpLastPongSentAt)
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts a contact's rows whose state is not 2. The excluded state is written into the SQL here
   * rather than bound, and states 1 and 12 are counted, whereas countPendingByContactAll counts
   * only 0, 10 and 11.
   */
  public override suspend fun countPendingByContact(contactId: Long): Int {
    val _sql: String = "SELECT COUNT(*) FROM ping_inbox WHERE contactId = ? AND state != 2"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, contactId)
        val _result: Int
        // COUNT(*) without GROUP BY always yields exactly one row, so a contact with no rows gets
        // 0 from the first branch; the else branch only completes the assignment.
        if (_stmt.step()) {
          val _tmp: Int
          // The count is read by position 0 because the result has one unnamed column.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts rows across all contacts in states 0, 10 or 11, the same state set
   * countPendingByContactAll uses for one contact.
   */
  public override suspend fun countGlobalPending(): Int {
    // trimMargin drops the blank first and last lines and strips the leading whitespace and pipe
    // on each line; the leftover blank line and spaces are ignored by SQLite.
    val _sql: String = """
        |
        |        SELECT COUNT(*) FROM ping_inbox
        |        WHERE state IN (0, 10, 11)
        |    
        """.trimMargin()
    // No parameters, so the statement is stepped straight after prepare.
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns a contact's rows in states 0, 1, 10, 11 or 12, oldest firstSeenAt first; rows in any
   * other state, such as 2, are left out.
   */
  public override suspend fun getRenderableByContact(contactId: Long): List<PingInbox> {
    val _sql: String = """
        |
        |        SELECT * FROM ping_inbox
        |        WHERE contactId = ?
        |        AND state IN (0, 1, 10, 11, 12)
        |        ORDER BY firstSeenAt ASC
        |    
        """.trimMargin()
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // contactId is the only bound value; the state list is literal in the SQL, so changing
        // which states are included means editing the query text.
        _stmt.bindLong(_argIndex, contactId)
        val _columnIndexOfPingId: Int = getColumnIndexOrThrow(_stmt, "pingId")
        val _columnIndexOfContactId: Int = getColumnIndexOrThrow(_stmt, "contactId")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfFirstSeenAt: Int = getColumnIndexOrThrow(_stmt, "firstSeenAt")
        val _columnIndexOfLastUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "lastUpdatedAt")
        val _columnIndexOfLastPingAt: Int = getColumnIndexOrThrow(_stmt, "lastPingAt")
        val _columnIndexOfPingAckedAt: Int = getColumnIndexOrThrow(_stmt, "pingAckedAt")
        val _columnIndexOfPongSentAt: Int = getColumnIndexOrThrow(_stmt, "pongSentAt")
        val _columnIndexOfMsgAckedAt: Int = getColumnIndexOrThrow(_stmt, "msgAckedAt")
        val _columnIndexOfAttemptCount: Int = getColumnIndexOrThrow(_stmt, "attemptCount")
        val _columnIndexOfPingWireBytesBase64: Int = getColumnIndexOrThrow(_stmt,
            "pingWireBytesBase64")
        val _columnIndexOfDownloadQueuedAt: Int = getColumnIndexOrThrow(_stmt, "downloadQueuedAt")
        val _columnIndexOfLastPongSentAt: Int = getColumnIndexOrThrow(_stmt, "lastPongSentAt")
        val _result: MutableList<PingInbox> = mutableListOf()
        while (_stmt.step()) {
          val _item: PingInbox
          val _tmpPingId: String
          _tmpPingId = _stmt.getText(_columnIndexOfPingId)
          val _tmpContactId: Long
          _tmpContactId = _stmt.getLong(_columnIndexOfContactId)
          val _tmpState: Int
          _tmpState = _stmt.getLong(_columnIndexOfState).toInt()
          val _tmpFirstSeenAt: Long
          _tmpFirstSeenAt = _stmt.getLong(_columnIndexOfFirstSeenAt)
          val _tmpLastUpdatedAt: Long
          _tmpLastUpdatedAt = _stmt.getLong(_columnIndexOfLastUpdatedAt)
          val _tmpLastPingAt: Long
          _tmpLastPingAt = _stmt.getLong(_columnIndexOfLastPingAt)
          val _tmpPingAckedAt: Long?
          if (_stmt.isNull(_columnIndexOfPingAckedAt)) {
            _tmpPingAckedAt = null
          } else {
            _tmpPingAckedAt = _stmt.getLong(_columnIndexOfPingAckedAt)
          }
          val _tmpPongSentAt: Long?
          if (_stmt.isNull(_columnIndexOfPongSentAt)) {
            _tmpPongSentAt = null
          } else {
            _tmpPongSentAt = _stmt.getLong(_columnIndexOfPongSentAt)
          }
          val _tmpMsgAckedAt: Long?
          if (_stmt.isNull(_columnIndexOfMsgAckedAt)) {
            _tmpMsgAckedAt = null
          } else {
            _tmpMsgAckedAt = _stmt.getLong(_columnIndexOfMsgAckedAt)
          }
          val _tmpAttemptCount: Int
          _tmpAttemptCount = _stmt.getLong(_columnIndexOfAttemptCount).toInt()
          val _tmpPingWireBytesBase64: String?
          if (_stmt.isNull(_columnIndexOfPingWireBytesBase64)) {
            _tmpPingWireBytesBase64 = null
          } else {
            _tmpPingWireBytesBase64 = _stmt.getText(_columnIndexOfPingWireBytesBase64)
          }
          val _tmpDownloadQueuedAt: Long?
          if (_stmt.isNull(_columnIndexOfDownloadQueuedAt)) {
            _tmpDownloadQueuedAt = null
          } else {
            _tmpDownloadQueuedAt = _stmt.getLong(_columnIndexOfDownloadQueuedAt)
          }
          val _tmpLastPongSentAt: Long?
          if (_stmt.isNull(_columnIndexOfLastPongSentAt)) {
            _tmpLastPongSentAt = null
          } else {
            _tmpLastPongSentAt = _stmt.getLong(_columnIndexOfLastPongSentAt)
          }
          _item =
              PingInbox(_tmpPingId,_tmpContactId,_tmpState,_tmpFirstSeenAt,_tmpLastUpdatedAt,_tmpLastPingAt,_tmpPingAckedAt,_tmpPongSentAt,_tmpMsgAckedAt,_tmpAttemptCount,_tmpPingWireBytesBase64,_tmpDownloadQueuedAt,_tmpLastPongSentAt)
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Records another ping attempt: stamps lastPingAt and adds one to attemptCount, unless the row
   * already holds msgStoredState.
   */
  public override suspend fun updatePingRetry(
    pingId: String,
    timestamp: Long,
    msgStoredState: Int,
  ): Int {
    // attemptCount + 1 is computed in SQL from the stored value, so two calls each add one even if
    // callers hold stale copies of the row; with attemptCount 4, one call leaves 5. lastUpdatedAt
    // is not changed.
    val _sql: String = """
        |
        |        UPDATE ping_inbox
        |        SET lastPingAt = ?,
        |            attemptCount = attemptCount + 1
        |        WHERE pingId = ?
        |        AND state != ?
        |    
        """.trimMargin()
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Binding follows placeholder order: timestamp for lastPingAt, then pingId, then the
        // excluded state.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, timestamp)
        _argIndex = 2
        _stmt.bindText(_argIndex, pingId)
        _argIndex = 3
        _stmt.bindLong(_argIndex, msgStoredState.toLong())
        // step runs the UPDATE; it returns no rows, so its result is not checked.
        _stmt.step()
        // getTotalChangedRows gives the rows this UPDATE changed: 1 for a matching pingId in
        // another state, 0 when the id is unknown or the row already holds msgStoredState.
        val _result: Int = getTotalChangedRows(_connection)
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets pingAckedAt whatever the state and leaves lastUpdatedAt alone, so it does not reset the
   * age used by deleteOldCompleted or deleteStuckPongs; a repeat call overwrites the earlier time.
   */
  public override suspend fun updatePingAckTime(pingId: String, timestamp: Long): Int {
    val _sql: String = "UPDATE ping_inbox SET pingAckedAt = ? WHERE pingId = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, timestamp)
        _argIndex = 2
        _stmt.bindText(_argIndex, pingId)
        _stmt.step()
        val _result: Int = getTotalChangedRows(_connection)
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns null both when no row matches and when the stored state is NULL, so the result alone
   * cannot tell these apart.
   */
  public override suspend fun getState(pingId: String): Int? {
    val _sql: String = "SELECT state FROM ping_inbox WHERE pingId = ?"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, pingId)
        val _result: Int?
        if (_stmt.step()) {
          val _tmp: Int?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0).toInt()
          }
          _result = _tmp
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * EXISTS yields one row holding 0 or 1; the inner LIMIT 1 lets the subquery stop at the first
   * match.
   */
  public override suspend fun exists(pingId: String): Boolean {
    val _sql: String = "SELECT EXISTS(SELECT 1 FROM ping_inbox WHERE pingId = ? LIMIT 1)"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, pingId)
        val _result: Boolean
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          // Any non-zero value counts as true.
          _result = _tmp != 0
        } else {
          _result = false
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns 1 when the row was removed and 0 for an unknown pingId, so deleting twice just returns
   * 0 the second time.
   */
  public override suspend fun delete(pingId: String): Int {
    val _sql: String = "DELETE FROM ping_inbox WHERE pingId = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, pingId)
        _stmt.step()
        val _result: Int = getTotalChangedRows(_connection)
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row of the contact in any state and returns how many went.
   */
  public override suspend fun deleteByContact(contactId: Long): Int {
    val _sql: String = "DELETE FROM ping_inbox WHERE contactId = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, contactId)
        _stmt.step()
        val _result: Int = getTotalChangedRows(_connection)
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Prunes rows in the given state first seen before cutoffTimestamp. The comparison is strict:
   * with cutoff 1000, a row with firstSeenAt 999 is removed and one with 1000 stays.
   */
  public override suspend fun deleteAbandonedPings(cutoffTimestamp: Long, pingSeenState: Int): Int {
    val _sql: String = "DELETE FROM ping_inbox WHERE state = ? AND firstSeenAt < ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, pingSeenState.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, cutoffTimestamp)
        _stmt.step()
        val _result: Int = getTotalChangedRows(_connection)
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Ages rows by lastUpdatedAt, not firstSeenAt, so any write that refreshes lastUpdatedAt, such
   * as updatePingWireBytes or clearPingWireBytes, restarts the clock for this cleanup.
   */
  public override suspend fun deleteOldCompleted(cutoffTimestamp: Long, msgStoredState: Int): Int {
    val _sql: String = "DELETE FROM ping_inbox WHERE state = ? AND lastUpdatedAt < ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, msgStoredState.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, cutoffTimestamp)
        _stmt.step()
        val _result: Int = getTotalChangedRows(_connection)
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs the same statement as deleteOldCompleted; the two differ only in the state value the
   * caller passes.
   */
  public override suspend fun deleteStuckPongs(cutoffTimestamp: Long, pongSentState: Int): Int {
    val _sql: String = "DELETE FROM ping_inbox WHERE state = ? AND lastUpdatedAt < ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, pongSentState.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, cutoffTimestamp)
        _stmt.step()
        val _result: Int = getTotalChangedRows(_connection)
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Clears the whole table in one statement inside a transaction and returns nothing; no
   * changed-row count is read.
   */
  public override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM ping_inbox"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Groups by contact the rows whose state is not 2 and returns one PendingCountResult per contact
   * with at least one; contacts with no such rows are absent rather than listed with 0, and with
   * no ORDER BY the list order is not fixed.
   */
  public override suspend fun countPendingPerContact(): List<PendingCountResult> {
    val _sql: String = "SELECT contactId, COUNT(*) as cnt FROM ping_inbox WHERE state != 2 GROUP BY contactId"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<PendingCountResult> = mutableListOf()
        while (_stmt.step()) {
          val _item: PendingCountResult
          val _tmpContactId: Long
          // Columns are read by position: 0 is contactId, 1 is the cnt alias.
          _tmpContactId = _stmt.getLong(0)
          val _tmpCount: Int
          _tmpCount = _stmt.getLong(1).toInt()
          _item = PendingCountResult(_tmpContactId,_tmpCount)
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the stored base64 text, or null when the row is missing or the column holds NULL.
   */
  public override suspend fun getPingWireBytes(pingId: String): String? {
    val _sql: String = "SELECT pingWireBytesBase64 FROM ping_inbox WHERE pingId = ? LIMIT 1"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, pingId)
        val _result: String?
        if (_stmt.step()) {
          val _tmp: String?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(0)
          }
          _result = _tmp
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Replaces the stored base64 text and stamps lastUpdatedAt with now in one statement; state is
   * untouched and no state guard applies.
   */
  public override suspend fun updatePingWireBytes(
    pingId: String,
    b64: String,
    now: Long,
  ): Int {
    // Placeholders take b64, now, then pingId, in that order.
    val _sql: String = "UPDATE ping_inbox SET pingWireBytesBase64 = ?, lastUpdatedAt = ? WHERE pingId = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, b64)
        _argIndex = 2
        _stmt.bindLong(_argIndex, now)
        _argIndex = 3
        _stmt.bindText(_argIndex, pingId)
        _stmt.step()
        val _result: Int = getTotalChangedRows(_connection)
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets the base64 column to NULL while still updating lastUpdatedAt, so the row counts as
   * freshly touched for the age-based cleanups; returns 0 for an unknown pingId.
   */
  public override suspend fun clearPingWireBytes(pingId: String, now: Long): Int {
    val _sql: String = "UPDATE ping_inbox SET pingWireBytesBase64 = NULL, lastUpdatedAt = ? WHERE pingId = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, now)
        _argIndex = 2
        _stmt.bindText(_argIndex, pingId)
        _stmt.step()
        val _result: Int = getTotalChangedRows(_connection)
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists every row in state 0 across contacts, oldest firstSeenAt first; these are the rows
   * claimForAutoDownload can move to 10.
   */
  public override suspend fun getUnclaimedPingSeen(): List<PingInbox> {
    val _sql: String = """
        |
        |        SELECT * FROM ping_inbox
        |        WHERE state = 0
        |        ORDER BY firstSeenAt ASC
        |    
        """.trimMargin()
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The state filter is literal in the SQL, so column lookups follow prepare directly with
        // nothing to bind.
        val _columnIndexOfPingId: Int = getColumnIndexOrThrow(_stmt, "pingId")
        val _columnIndexOfContactId: Int = getColumnIndexOrThrow(_stmt, "contactId")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfFirstSeenAt: Int = getColumnIndexOrThrow(_stmt, "firstSeenAt")
        val _columnIndexOfLastUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "lastUpdatedAt")
        val _columnIndexOfLastPingAt: Int = getColumnIndexOrThrow(_stmt, "lastPingAt")
        val _columnIndexOfPingAckedAt: Int = getColumnIndexOrThrow(_stmt, "pingAckedAt")
        val _columnIndexOfPongSentAt: Int = getColumnIndexOrThrow(_stmt, "pongSentAt")
        val _columnIndexOfMsgAckedAt: Int = getColumnIndexOrThrow(_stmt, "msgAckedAt")
        val _columnIndexOfAttemptCount: Int = getColumnIndexOrThrow(_stmt, "attemptCount")
        val _columnIndexOfPingWireBytesBase64: Int = getColumnIndexOrThrow(_stmt,
            "pingWireBytesBase64")
        val _columnIndexOfDownloadQueuedAt: Int = getColumnIndexOrThrow(_stmt, "downloadQueuedAt")
        val _columnIndexOfLastPongSentAt: Int = getColumnIndexOrThrow(_stmt, "lastPongSentAt")
        val _result: MutableList<PingInbox> = mutableListOf()
        while (_stmt.step()) {
          val _item: PingInbox
          val _tmpPingId: String
          _tmpPingId = _stmt.getText(_columnIndexOfPingId)
          val _tmpContactId: Long
          _tmpContactId = _stmt.getLong(_columnIndexOfContactId)
          val _tmpState: Int
          _tmpState = _stmt.getLong(_columnIndexOfState).toInt()
          val _tmpFirstSeenAt: Long
          _tmpFirstSeenAt = _stmt.getLong(_columnIndexOfFirstSeenAt)
          val _tmpLastUpdatedAt: Long
          _tmpLastUpdatedAt = _stmt.getLong(_columnIndexOfLastUpdatedAt)
          val _tmpLastPingAt: Long
          _tmpLastPingAt = _stmt.getLong(_columnIndexOfLastPingAt)
          val _tmpPingAckedAt: Long?
          if (_stmt.isNull(_columnIndexOfPingAckedAt)) {
            _tmpPingAckedAt = null
          } else {
            _tmpPingAckedAt = _stmt.getLong(_columnIndexOfPingAckedAt)
          }
          val _tmpPongSentAt: Long?
          if (_stmt.isNull(_columnIndexOfPongSentAt)) {
            _tmpPongSentAt = null
          } else {
            _tmpPongSentAt = _stmt.getLong(_columnIndexOfPongSentAt)
          }
          val _tmpMsgAckedAt: Long?
          if (_stmt.isNull(_columnIndexOfMsgAckedAt)) {
            _tmpMsgAckedAt = null
          } else {
            _tmpMsgAckedAt = _stmt.getLong(_columnIndexOfMsgAckedAt)
          }
          val _tmpAttemptCount: Int
          _tmpAttemptCount = _stmt.getLong(_columnIndexOfAttemptCount).toInt()
          val _tmpPingWireBytesBase64: String?
          if (_stmt.isNull(_columnIndexOfPingWireBytesBase64)) {
            _tmpPingWireBytesBase64 = null
          } else {
            _tmpPingWireBytesBase64 = _stmt.getText(_columnIndexOfPingWireBytesBase64)
          }
          val _tmpDownloadQueuedAt: Long?
          if (_stmt.isNull(_columnIndexOfDownloadQueuedAt)) {
            _tmpDownloadQueuedAt = null
          } else {
            _tmpDownloadQueuedAt = _stmt.getLong(_columnIndexOfDownloadQueuedAt)
          }
          val _tmpLastPongSentAt: Long?
          if (_stmt.isNull(_columnIndexOfLastPongSentAt)) {
            _tmpLastPongSentAt = null
          } else {
            _tmpLastPongSentAt = _stmt.getLong(_columnIndexOfLastPongSentAt)
          }
          _item =
              PingInbox(_tmpPingId,_tmpContactId,_tmpState,_tmpFirstSeenAt,_tmpLastUpdatedAt,_tmpLastPingAt,_tmpPingAckedAt,_tmpPongSentAt,_tmpMsgAckedAt,_tmpAttemptCount,_tmpPingWireBytesBase64,_tmpDownloadQueuedAt,_tmpLastPongSentAt)
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Moves a row to state 1 only from state 0 or 10, stamping lastUpdatedAt and pongSentAt and
   * clearing downloadQueuedAt, so a row in 1 keeps no queue time from an earlier claim.
   */
  public override suspend fun transitionToPongSent(pingId: String, timestamp: Long): Int {
    // Rows in 11, 12 or any other state are left unchanged and the call returns 0; once a row is
    // in 1, a second call also returns 0.
    val _sql: String = """
        |
        |        UPDATE ping_inbox
        |        SET state = 1,
        |            lastUpdatedAt = ?,
        |            pongSentAt = ?,
        |            downloadQueuedAt = NULL
        |        WHERE pingId = ?
        |        AND state IN (0, 10)
        |    
        """.trimMargin()
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The one timestamp argument fills two placeholders, so lastUpdatedAt and pongSentAt
        // always receive the same value.
        _stmt.bindLong(_argIndex, timestamp)
        _argIndex = 2
        _stmt.bindLong(_argIndex, timestamp)
        _argIndex = 3
        _stmt.bindText(_argIndex, pingId)
        _stmt.step()
        val _result: Int = getTotalChangedRows(_connection)
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Compare-and-set on lastPongSentAt that returns 1 when the new time was stored and 0 otherwise;
   * state is not checked and lastUpdatedAt is not touched.
   */
  public override suspend fun tryMarkPongSent(
    pingId: String,
    now: Long,
    cooldownMs: Long,
  ): Int {
    // Only updates when no pong was sent yet or the cooldown since the last one has elapsed
    val _sql: String = """
        |
        |        UPDATE ping_inbox
        |        SET lastPongSentAt = ?
        |        WHERE pingId = ?
        |        AND (lastPongSentAt IS NULL OR (? - lastPongSentAt) >= ?)
        |    
        """.trimMargin()
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // now is bound twice, as the new value and inside the elapsed-time test. With cooldownMs
        // 5000 and now 10000, a stored 4000 gives 6000 ≥ 5000 and updates; a stored 7000 gives
        // 3000 and returns 0. Exactly cooldownMs since the last pong counts as elapsed.
        _stmt.bindLong(_argIndex, now)
        _argIndex = 2
        _stmt.bindText(_argIndex, pingId)
        _argIndex = 3
        _stmt.bindLong(_argIndex, now)
        _argIndex = 4
        _stmt.bindLong(_argIndex, cooldownMs)
        _stmt.step()
        val _result: Int = getTotalChangedRows(_connection)
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns null both for a row whose lastPongSentAt was never set and for an unknown pingId.
   */
  public override suspend fun getLastPongSentAt(pingId: String): Long? {
    val _sql: String = "SELECT lastPongSentAt FROM ping_inbox WHERE pingId = ?"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, pingId)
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
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Moves a row into msgStoredState from any other state, stamping lastUpdatedAt and msgAckedAt
   * and clearing downloadQueuedAt.
   */
  public override suspend fun transitionToMsgStored(
    pingId: String,
    timestamp: Long,
    msgStoredState: Int,
  ): Int {
    // The guard uses the same value as the new state, so the first call returns 1 and any repeat
    // returns 0 without overwriting msgAckedAt; the result tells the caller whether this call made
    // the transition.
    val _sql: String = """
        |
        |        UPDATE ping_inbox
        |        SET state = ?,
        |            lastUpdatedAt = ?,
        |            msgAckedAt = ?,
        |            downloadQueuedAt = NULL
        |        WHERE pingId = ?
        |        AND state != ?
        |    
        """.trimMargin()
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // msgStoredState fills placeholders 1 and 5 and timestamp fills 2 and 3, matching the
        // SQL's left-to-right order.
        _stmt.bindLong(_argIndex, msgStoredState.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, timestamp)
        _argIndex = 3
        _stmt.bindLong(_argIndex, timestamp)
        _argIndex = 4
        _stmt.bindText(_argIndex, pingId)
        _argIndex = 5
        _stmt.bindLong(_argIndex, msgStoredState.toLong())
        _stmt.step()
        val _result: Int = getTotalChangedRows(_connection)
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads state and attemptCount in one query and returns null for an unknown pingId; both columns
   * are read without null checks.
   */
  public override suspend fun getStateAndAttempts(pingId: String): PingStateSnapshot? {
    val _sql: String = "SELECT state, attemptCount FROM ping_inbox WHERE pingId = ?"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, pingId)
        val _result: PingStateSnapshot?
        if (_stmt.step()) {
          val _tmpState: Int
          _tmpState = _stmt.getLong(0).toInt()
          val _tmpAttemptCount: Int
          _tmpAttemptCount = _stmt.getLong(1).toInt()
          // PingStateSnapshot receives state then attemptCount, in the column order of the SELECT.
          _result = PingStateSnapshot(_tmpState,_tmpAttemptCount)
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Claims a row for download only from state 0, setting state 10 and stamping downloadQueuedAt
   * and lastUpdatedAt with now. The state check sits in the same UPDATE and SQLite runs writes one
   * at a time, so when two callers race for one ping only one sees 1.
   */
  public override suspend fun claimForAutoDownload(pingId: String, now: Long): Int {
    val _sql: String = """
        |
        |        UPDATE ping_inbox
        |        SET state = 10,
        |            downloadQueuedAt = ?,
        |            lastUpdatedAt = ?
        |        WHERE pingId = ?
        |        AND state = 0
        |    
        """.trimMargin()
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, now)
        _argIndex = 2
        _stmt.bindLong(_argIndex, now)
        _argIndex = 3
        _stmt.bindText(_argIndex, pingId)
        _stmt.step()
        // 1 means this call moved the row to 10; 0 means the row was missing or no longer in state
        // 0.
        val _result: Int = getTotalChangedRows(_connection)
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same move to 10 as claimForAutoDownload, but only from state 11, the state failAutoDownload
   * and releaseStuckClaims set while attempts are below maxRetries.
   */
  public override suspend fun reclaimForRetry(pingId: String, now: Long): Int {
    val _sql: String = """
        |
        |        UPDATE ping_inbox
        |        SET state = 10,
        |            downloadQueuedAt = ?,
        |            lastUpdatedAt = ?
        |        WHERE pingId = ?
        |        AND state = 11
        |    
        """.trimMargin()
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, now)
        _argIndex = 2
        _stmt.bindLong(_argIndex, now)
        _argIndex = 3
        _stmt.bindText(_argIndex, pingId)
        _stmt.step()
        val _result: Int = getTotalChangedRows(_connection)
        // 0 means the row was not in 11, for instance because an earlier call already moved it to
        // 10.
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Moves a row to 10 only from state 12, the state failAutoDownload and releaseStuckClaims set
   * once attempts reach maxRetries. attemptCount is not reset, so with the same maxRetries the
   * next failure on this row goes straight back to 12.
   */
  public override suspend fun reclaimFromManual(pingId: String, now: Long): Int {
    val _sql: String = """
        |
        |        UPDATE ping_inbox
        |        SET state = 10,
        |            downloadQueuedAt = ?,
        |            lastUpdatedAt = ?
        |        WHERE pingId = ?
        |        AND state = 12
        |    
        """.trimMargin()
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, now)
        _argIndex = 2
        _stmt.bindLong(_argIndex, now)
        _argIndex = 3
        _stmt.bindText(_argIndex, pingId)
        _stmt.step()
        val _result: Int = getTotalChangedRows(_connection)
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Accepts states 0, 1, 11 or 12 and moves the row to 10; a row already in 10 returns 0, so a
   * claim cannot be taken twice while one is live.
   */
  public override suspend fun claimForAutoDownloadRetry(pingId: String, now: Long): Int {
    val _sql: String = """
        |
        |        UPDATE ping_inbox
        |        SET state = 10,
        |            downloadQueuedAt = ?,
        |            lastUpdatedAt = ?
        |        WHERE pingId = ?
        |        AND state IN (0, 11, 12, 1)
        |    
        """.trimMargin()
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, now)
        _argIndex = 2
        _stmt.bindLong(_argIndex, now)
        _argIndex = 3
        _stmt.bindText(_argIndex, pingId)
        _stmt.step()
        val _result: Int = getTotalChangedRows(_connection)
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Takes the same set of source states as claimForAutoDownloadRetry; the order inside IN does not
   * change which rows match.
   */
  public override suspend fun claimForManualDownload(pingId: String, now: Long): Int {
    val _sql: String = """
        |
        |        UPDATE ping_inbox
        |        SET state = 10,
        |            downloadQueuedAt = ?,
        |            lastUpdatedAt = ?
        |        WHERE pingId = ?
        |        AND state IN (0, 12, 11, 1)
        |    
        """.trimMargin()
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, now)
        _argIndex = 2
        _stmt.bindLong(_argIndex, now)
        _argIndex = 3
        _stmt.bindText(_argIndex, pingId)
        _stmt.step()
        val _result: Int = getTotalChangedRows(_connection)
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Records a failed download for a row in 10 or 1: adds one to attemptCount, clears
   * downloadQueuedAt, stamps lastUpdatedAt and picks the next state from the new count.
   */
  public override suspend fun failAutoDownload(
    pingId: String,
    now: Long,
    maxRetries: Int,
  ): Int {
    // Every SET expression sees the row as it was before the update, so the CASE reads the old
    // attemptCount and adds one itself. With maxRetries 3, old count 1 gives 2 < 3 and state 11;
    // old count 2 gives 3 ≥ 3 and state 12, stored count 3. maxRetries 0 or 1 sends every failure
    // to 12.
    val _sql: String = """
        |
        |        UPDATE ping_inbox
        |        SET state = CASE
        |                WHEN attemptCount + 1 >= ? THEN 12
        |                ELSE 11
        |            END,
        |            attemptCount = attemptCount + 1,
        |            downloadQueuedAt = NULL,
        |            lastUpdatedAt = ?
        |        WHERE pingId = ?
        |        AND state IN (10, 1)
        |    
        """.trimMargin()
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // maxRetries is bound first because its placeholder is the first one in the statement,
        // inside the CASE.
        _stmt.bindLong(_argIndex, maxRetries.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, now)
        _argIndex = 3
        _stmt.bindText(_argIndex, pingId)
        _stmt.step()
        // A row already moved to 11 or 12 no longer matches, so a second failure report neither
        // changes its state nor adds an attempt, and returns 0.
        val _result: Int = getTotalChangedRows(_connection)
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sweeps every row in state 10 whose downloadQueuedAt is older than stuckCutoff, counting each
   * as one failed attempt with the same CASE as failAutoDownload, and returns how many rows moved.
   */
  public override suspend fun releaseStuckClaims(
    stuckCutoff: Long,
    now: Long,
    maxRetries: Int,
  ): Int {
    // A row in 10 with NULL downloadQueuedAt never matches, because a comparison with NULL is not
    // true. With stuckCutoff 5000, a claim queued at 4999 is released and one queued at 5000 is
    // kept.
    val _sql: String = """
        |
        |        UPDATE ping_inbox
        |        SET state = CASE
        |                WHEN attemptCount + 1 >= ? THEN 12
        |                ELSE 11
        |            END,
        |            attemptCount = attemptCount + 1,
        |            downloadQueuedAt = NULL,
        |            lastUpdatedAt = ?
        |        WHERE state = 10
        |        AND downloadQueuedAt < ?
        |    
        """.trimMargin()
    // The sweep is a single UPDATE in one transaction, so either every matching row moves or none
    // does.
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, maxRetries.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, now)
        _argIndex = 3
        // stuckCutoff is bound last, after maxRetries and now, following placeholder order.
        _stmt.bindLong(_argIndex, stuckCutoff)
        _stmt.step()
        val _result: Int = getTotalChangedRows(_connection)
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists all rows in state 11 across contacts, least recently updated first; reclaimForRetry is
   * the method that moves such a row back to 10.
   */
  public override suspend fun getRetryablePings(): List<PingInbox> {
    val _sql: String = """
        |
        |        SELECT * FROM ping_inbox
        |        WHERE state = 11
        |        ORDER BY lastUpdatedAt ASC
        |    
        """.trimMargin()
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfPingId: Int = getColumnIndexOrThrow(_stmt, "pingId")
        val _columnIndexOfContactId: Int = getColumnIndexOrThrow(_stmt, "contactId")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfFirstSeenAt: Int = getColumnIndexOrThrow(_stmt, "firstSeenAt")
        val _columnIndexOfLastUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "lastUpdatedAt")
        val _columnIndexOfLastPingAt: Int = getColumnIndexOrThrow(_stmt, "lastPingAt")
        val _columnIndexOfPingAckedAt: Int = getColumnIndexOrThrow(_stmt, "pingAckedAt")
        val _columnIndexOfPongSentAt: Int = getColumnIndexOrThrow(_stmt, "pongSentAt")
        val _columnIndexOfMsgAckedAt: Int = getColumnIndexOrThrow(_stmt, "msgAckedAt")
        val _columnIndexOfAttemptCount: Int = getColumnIndexOrThrow(_stmt, "attemptCount")
        val _columnIndexOfPingWireBytesBase64: Int = getColumnIndexOrThrow(_stmt,
            "pingWireBytesBase64")
        val _columnIndexOfDownloadQueuedAt: Int = getColumnIndexOrThrow(_stmt, "downloadQueuedAt")
        val _columnIndexOfLastPongSentAt: Int = getColumnIndexOrThrow(_stmt, "lastPongSentAt")
        val _result: MutableList<PingInbox> = mutableListOf()
        while (_stmt.step()) {
          val _item: PingInbox
          val _tmpPingId: String
          _tmpPingId = _stmt.getText(_columnIndexOfPingId)
          val _tmpContactId: Long
          _tmpContactId = _stmt.getLong(_columnIndexOfContactId)
          val _tmpState: Int
          _tmpState = _stmt.getLong(_columnIndexOfState).toInt()
          val _tmpFirstSeenAt: Long
          _tmpFirstSeenAt = _stmt.getLong(_columnIndexOfFirstSeenAt)
          val _tmpLastUpdatedAt: Long
          _tmpLastUpdatedAt = _stmt.getLong(_columnIndexOfLastUpdatedAt)
          val _tmpLastPingAt: Long
          _tmpLastPingAt = _stmt.getLong(_columnIndexOfLastPingAt)
          val _tmpPingAckedAt: Long?
          if (_stmt.isNull(_columnIndexOfPingAckedAt)) {
            _tmpPingAckedAt = null
          } else {
            _tmpPingAckedAt = _stmt.getLong(_columnIndexOfPingAckedAt)
          }
          val _tmpPongSentAt: Long?
          if (_stmt.isNull(_columnIndexOfPongSentAt)) {
            _tmpPongSentAt = null
          } else {
            _tmpPongSentAt = _stmt.getLong(_columnIndexOfPongSentAt)
          }
          val _tmpMsgAckedAt: Long?
          if (_stmt.isNull(_columnIndexOfMsgAckedAt)) {
            _tmpMsgAckedAt = null
          } else {
            _tmpMsgAckedAt = _stmt.getLong(_columnIndexOfMsgAckedAt)
          }
          val _tmpAttemptCount: Int
          _tmpAttemptCount = _stmt.getLong(_columnIndexOfAttemptCount).toInt()
          val _tmpPingWireBytesBase64: String?
          if (_stmt.isNull(_columnIndexOfPingWireBytesBase64)) {
            _tmpPingWireBytesBase64 = null
          } else {
            _tmpPingWireBytesBase64 = _stmt.getText(_columnIndexOfPingWireBytesBase64)
          }
          val _tmpDownloadQueuedAt: Long?
          if (_stmt.isNull(_columnIndexOfDownloadQueuedAt)) {
            _tmpDownloadQueuedAt = null
          } else {
            _tmpDownloadQueuedAt = _stmt.getLong(_columnIndexOfDownloadQueuedAt)
          }
          val _tmpLastPongSentAt: Long?
          if (_stmt.isNull(_columnIndexOfLastPongSentAt)) {
            _tmpLastPongSentAt = null
          } else {
            _tmpLastPongSentAt = _stmt.getLong(_columnIndexOfLastPongSentAt)
          }
          _item =
              PingInbox(_tmpPingId,_tmpContactId,_tmpState,_tmpFirstSeenAt,_tmpLastUpdatedAt,_tmpLastPingAt,_tmpPingAckedAt,_tmpPongSentAt,_tmpMsgAckedAt,_tmpAttemptCount,_tmpPingWireBytesBase64,_tmpDownloadQueuedAt,_tmpLastPongSentAt)
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same state set as countGlobalPending, limited to one contact; returns 0 when the contact has
   * no such rows.
   */
  public override suspend fun countPendingByContactAll(contactId: Long): Int {
    val _sql: String = """
        |
        |        SELECT COUNT(*) FROM ping_inbox
        |        WHERE contactId = ?
        |        AND state IN (0, 10, 11)
        |    
        """.trimMargin()
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, contactId)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Gives code outside the DAO that already holds its own connection access to the private insert
   * adapter.
   */
  public companion object {
    /**
     * Inserts with the same OR REPLACE statement as insert, but directly on the given connection
     * rather than through performSuspending, so it opens no transaction of its own and runs in
     * whatever context the caller set up; it returns the new rowid.
     */
    @JvmStatic
    fun writePingInbox(dao: PingInboxDao_Impl, entity: PingInbox, connection: h4.a_2): Long =
        dao.insertAdapterOfPingInbox.insertAndReturnId(connection, entity)
  }
}
