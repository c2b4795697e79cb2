/*
 * Implements CallHistoryDao by running fixed SQL against the call_history table of one
 * RoomDatabase. Writes (insert, duration update and the three deletes) run through
 * performSuspending as non-read-only work inside a transaction. One-shot reads run read-only
 * without a transaction, and observed reads return LiveData that the invalidation tracker re-runs
 * whenever call_history is marked changed. Every read maps rows to CallHistory by looking up
 * columns by name and turning the type text back into CallType with __CallType_stringToEnum, while
 * the insert adapter writes it with __CallType_enumToString, so both conversions and the 'MISSED'
 * literal in getMissedCalls must agree.
 */
package com.veldato.database.dao

import androidx.lifecycle.LiveData
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.veldato.database.entities.CallHistory
import com.veldato.database.entities.CallType

/**
 * Holds no mutable state beyond the database handle and one insert adapter, both set once in init
 * and reused by every call.
 */
public class CallHistoryDao_Impl(
  __db: RoomDatabase,
) : CallHistoryDao {
  /**
   * Used both to run suspending queries and to reach the invalidation tracker, so LiveData queries
   * built here observe writes made through this same database.
   */
  private val __db: RoomDatabase

  /**
   * Built once and shared by insert and the companion's writeCallHistory, so both write rows with
   * identical SQL and binding.
   */
  private val __insertAdapterOfCallHistory: EntityInsertAdapter<CallHistory>
  init {
    this.__db = __db
    this.__insertAdapterOfCallHistory = object : EntityInsertAdapter<CallHistory>() {
      // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a fresh rowid; any other id is
      // inserted as given. OR ABORT makes a clash with an existing id fail with a constraint error
      // instead of replacing the row. For example, id 0 stores the next free id, while id 5 when
      // row 5 exists aborts the statement.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `call_history` (`id`,`contactId`,`contactName`,`callId`,`timestamp`,`type`,`duration`,`missedReason`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

      // Placeholders 1 to 8 are bound in the exact order of the INSERT column list, so reordering
      // or adding a column means changing both the SQL and these indexes together.
      protected override fun bind(statement: SQLiteStatement, entity: CallHistory) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.contactId)
        statement.bindText(3, entity.contactName)
        statement.bindText(4, entity.callId)
        statement.bindLong(5, entity.timestamp)
        // Stores the type as its name text, for example CallType.MISSED becomes "MISSED", which is
        // the value the readers parse back and getMissedCalls filters on.
        statement.bindText(6, __CallType_enumToString(entity.type))
        statement.bindLong(7, entity.duration)
        // missedReason is the only nullable field; a null is bound as SQL NULL, and every reader
        // checks isNull before reading it, so null survives the round trip.
        val _tmpMissedReason: String? = entity.missedReason
        if (_tmpMissedReason == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpMissedReason)
        }
      }
    }
  }

  /**
   * Returns the rowid of the new row; with id 0 that is the id SQLite assigned. Runs as a write
   * inside a transaction, and a constraint failure surfaces as an exception to the caller.
   */
  public override suspend fun insert(callHistory: CallHistory): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCallHistory.insertAndReturnId(_connection, callHistory)
  }

  /**
   * Sets the duration on every row whose callId matches: no match changes nothing and raises no
   * error, and duplicate callIds all receive the new value.
   */
  public override suspend fun updateCallDuration(callId: String, duration: Long) {
    performSuspending(__db, false, true) { _connection ->
      val _sql: String = "UPDATE call_history SET duration = ? WHERE callId = ?"
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, duration)
        _argIndex = 2
        _stmt.bindText(_argIndex, callId)
        // A single step executes the UPDATE; use closes the statement even if binding or stepping
        // throws.
        _stmt.step()
      }
    }
  }

  /**
   * The block passed to createLiveData runs when the LiveData is observed and again after any
   * change to call_history, such as insert or deleteByContact. The false argument means it does
   * not run inside a transaction.
   */
  public override fun getCallHistoryForContact(contactId: Long): LiveData<List<CallHistory>> {
    val _sql: String = "SELECT * FROM call_history WHERE contactId = ? ORDER BY timestamp DESC"
    return __db.invalidationTracker.createLiveData(arrayOf<String>("call_history"), false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, contactId)
        // Indexes are resolved by name once per run, before stepping, so the column order that
        // SELECT * returns does not matter; a missing column throws instead of reading the wrong
        // field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfContactId: Int = getColumnIndexOrThrow(_stmt, "contactId")
        val _columnIndexOfContactName: Int = getColumnIndexOrThrow(_stmt, "contactName")
        val _columnIndexOfCallId: Int = getColumnIndexOrThrow(_stmt, "callId")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
        val _columnIndexOfMissedReason: Int = getColumnIndexOrThrow(_stmt, "missedReason")
        val _result: MutableList<CallHistory> = mutableListOf<CallHistory>()
        // step returns true once per row, giving the newest calls first because of ORDER BY
        // timestamp DESC; a contact with no calls yields an empty list, not null.
        while (_stmt.step()) {
          val _item: CallHistory
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpContactId: Long
          _tmpContactId = _stmt.getLong(_columnIndexOfContactId)
          val _tmpContactName: String
          _tmpContactName = _stmt.getText(_columnIndexOfContactName)
          val _tmpCallId: String
          _tmpCallId = _stmt.getText(_columnIndexOfCallId)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpType: CallType
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfType)
          // A type string that matches no CallType name throws IllegalArgumentException, which
          // fails the whole query instead of skipping that row.
          _tmpType = __CallType_stringToEnum(_tmp)
          val _tmpDuration: Long
          _tmpDuration = _stmt.getLong(_columnIndexOfDuration)
          // Reading through isNull first keeps a NULL missedReason as a Kotlin null instead of
          // reading it as text.
          val _tmpMissedReason: String?
          if (_stmt.isNull(_columnIndexOfMissedReason)) {
            _tmpMissedReason = null
          } else {
            _tmpMissedReason = _stmt.getText(_columnIndexOfMissedReason)
          }
          _item = CallHistory(_tmpId,_tmpContactId,_tmpContactName,_tmpCallId,_tmpTimestamp,_tmpType,_tmpDuration,_tmpMissedReason)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a row fails to map.
        _stmt.close()
      }
    }
  }

  /**
   * One-shot, read-only counterpart of getAllCallHistory: it returns a snapshot list that does not
   * update when the table later changes.
   */
  public override suspend fun getAllCallHistoryList(): List<CallHistory> {
    val _sql: String = "SELECT * FROM call_history ORDER BY timestamp DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfContactId: Int = getColumnIndexOrThrow(_stmt, "contactId")
        val _columnIndexOfContactName: Int = getColumnIndexOrThrow(_stmt, "contactName")
        val _columnIndexOfCallId: Int = getColumnIndexOrThrow(_stmt, "callId")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
        val _columnIndexOfMissedReason: Int = getColumnIndexOrThrow(_stmt, "missedReason")
        val _result: MutableList<CallHistory> = mutableListOf<CallHistory>()
        while (_stmt.step()) {
          val _item: CallHistory
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpContactId: Long
          _tmpContactId = _stmt.getLong(_columnIndexOfContactId)
          val _tmpContactName: String
          _tmpContactName = _stmt.getText(_columnIndexOfContactName)
          val _tmpCallId: String
          _tmpCallId = _stmt.getText(_columnIndexOfCallId)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpType: CallType
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfType)
          _tmpType = __CallType_stringToEnum(_tmp)
          val _tmpDuration: Long
          _tmpDuration = _stmt.getLong(_columnIndexOfDuration)
          val _tmpMissedReason: String?
          if (_stmt.isNull(_columnIndexOfMissedReason)) {
            _tmpMissedReason = null
          } else {
            _tmpMissedReason = _stmt.getText(_columnIndexOfMissedReason)
          }
          _item = CallHistory(_tmpId,_tmpContactId,_tmpContactName,_tmpCallId,_tmpTimestamp,_tmpType,_tmpDuration,_tmpMissedReason)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * ORDER BY timestamp DESC with LIMIT 1 picks the newest call of the contact; if two calls share
   * that timestamp, the query does not fix which one is returned. Returns null when the contact
   * has no calls.
   */
  public override suspend fun getLastCallForContact(contactId: Long): CallHistory? {
    val _sql: String = "SELECT * FROM call_history WHERE contactId = ? ORDER BY timestamp DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, contactId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfContactId: Int = getColumnIndexOrThrow(_stmt, "contactId")
        val _columnIndexOfContactName: Int = getColumnIndexOrThrow(_stmt, "contactName")
        val _columnIndexOfCallId: Int = getColumnIndexOrThrow(_stmt, "callId")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
        val _columnIndexOfMissedReason: Int = getColumnIndexOrThrow(_stmt, "missedReason")
        val _result: CallHistory?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpContactId: Long
          _tmpContactId = _stmt.getLong(_columnIndexOfContactId)
          val _tmpContactName: String
          _tmpContactName = _stmt.getText(_columnIndexOfContactName)
          val _tmpCallId: String
          _tmpCallId = _stmt.getText(_columnIndexOfCallId)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpType: CallType
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfType)
          _tmpType = __CallType_stringToEnum(_tmp)
          val _tmpDuration: Long
          _tmpDuration = _stmt.getLong(_columnIndexOfDuration)
          val _tmpMissedReason: String?
          if (_stmt.isNull(_columnIndexOfMissedReason)) {
            _tmpMissedReason = null
          } else {
            _tmpMissedReason = _stmt.getText(_columnIndexOfMissedReason)
          }
          _result = CallHistory(_tmpId,_tmpContactId,_tmpContactName,_tmpCallId,_tmpTimestamp,_tmpType,_tmpDuration,_tmpMissedReason)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Observes every row with no limit, newest first, and re-queries the whole table after each
   * change to call_history.
   */
  public override fun getAllCallHistory(): LiveData<List<CallHistory>> {
    val _sql: String = "SELECT * FROM call_history ORDER BY timestamp DESC"
    return __db.invalidationTracker.createLiveData(arrayOf<String>("call_history"), false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfContactId: Int = getColumnIndexOrThrow(_stmt, "contactId")
        val _columnIndexOfContactName: Int = getColumnIndexOrThrow(_stmt, "contactName")
        val _columnIndexOfCallId: Int = getColumnIndexOrThrow(_stmt, "callId")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
        val _columnIndexOfMissedReason: Int = getColumnIndexOrThrow(_stmt, "missedReason")
        val _result: MutableList<CallHistory> = mutableListOf<CallHistory>()
        while (_stmt.step()) {
          val _item: CallHistory
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpContactId: Long
          _tmpContactId = _stmt.getLong(_columnIndexOfContactId)
          val _tmpContactName: String
          _tmpContactName = _stmt.getText(_columnIndexOfContactName)
          val _tmpCallId: String
          _tmpCallId = _stmt.getText(_columnIndexOfCallId)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpType: CallType
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfType)
          _tmpType = __CallType_stringToEnum(_tmp)
          val _tmpDuration: Long
          _tmpDuration = _stmt.getLong(_columnIndexOfDuration)
          val _tmpMissedReason: String?
          if (_stmt.isNull(_columnIndexOfMissedReason)) {
            _tmpMissedReason = null
          } else {
            _tmpMissedReason = _stmt.getText(_columnIndexOfMissedReason)
          }
          _item = CallHistory(_tmpId,_tmpContactId,_tmpContactName,_tmpCallId,_tmpTimestamp,_tmpType,_tmpDuration,_tmpMissedReason)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * LIMIT 1 without ORDER BY means that if several rows share a callId, which one comes back is
   * not fixed by the query. Returns null when no row matches.
   */
  public override suspend fun getCallByCallId(callId: String): CallHistory? {
    val _sql: String = "SELECT * FROM call_history WHERE callId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, callId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfContactId: Int = getColumnIndexOrThrow(_stmt, "contactId")
        val _columnIndexOfContactName: Int = getColumnIndexOrThrow(_stmt, "contactName")
        val _columnIndexOfCallId: Int = getColumnIndexOrThrow(_stmt, "callId")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
        val _columnIndexOfMissedReason: Int = getColumnIndexOrThrow(_stmt, "missedReason")
        val _result: CallHistory?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpContactId: Long
          _tmpContactId = _stmt.getLong(_columnIndexOfContactId)
          val _tmpContactName: String
          _tmpContactName = _stmt.getText(_columnIndexOfContactName)
          val _tmpCallId: String
          _tmpCallId = _stmt.getText(_columnIndexOfCallId)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpType: CallType
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfType)
          _tmpType = __CallType_stringToEnum(_tmp)
          val _tmpDuration: Long
          _tmpDuration = _stmt.getLong(_columnIndexOfDuration)
          val _tmpMissedReason: String?
          if (_stmt.isNull(_columnIndexOfMissedReason)) {
            _tmpMissedReason = null
          } else {
            _tmpMissedReason = _stmt.getText(_columnIndexOfMissedReason)
          }
          _result = CallHistory(_tmpId,_tmpContactId,_tmpContactName,_tmpCallId,_tmpTimestamp,_tmpType,_tmpDuration,_tmpMissedReason)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Snapshot counterpart of getCallHistoryForContact: same query and mapping, but run once as a
   * suspending read-only call.
   */
  public override suspend fun getCallHistoryForContactList(contactId: Long): List<CallHistory> {
    val _sql: String = "SELECT * FROM call_history WHERE contactId = ? ORDER BY timestamp DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, contactId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfContactId: Int = getColumnIndexOrThrow(_stmt, "contactId")
        val _columnIndexOfContactName: Int = getColumnIndexOrThrow(_stmt, "contactName")
        val _columnIndexOfCallId: Int = getColumnIndexOrThrow(_stmt, "callId")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
        val _columnIndexOfMissedReason: Int = getColumnIndexOrThrow(_stmt, "missedReason")
        val _result: MutableList<CallHistory> = mutableListOf<CallHistory>()
        while (_stmt.step()) {
          val _item: CallHistory
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpContactId: Long
          _tmpContactId = _stmt.getLong(_columnIndexOfContactId)
          val _tmpContactName: String
          _tmpContactName = _stmt.getText(_columnIndexOfContactName)
          val _tmpCallId: String
          _tmpCallId = _stmt.getText(_columnIndexOfCallId)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpType: CallType
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfType)
          _tmpType = __CallType_stringToEnum(_tmp)
          val _tmpDuration: Long
          _tmpDuration = _stmt.getLong(_columnIndexOfDuration)
          val _tmpMissedReason: String?
          if (_stmt.isNull(_columnIndexOfMissedReason)) {
            _tmpMissedReason = null
          } else {
            _tmpMissedReason = _stmt.getText(_columnIndexOfMissedReason)
          }
          _item = CallHistory(_tmpId,_tmpContactId,_tmpContactName,_tmpCallId,_tmpTimestamp,_tmpType,_tmpDuration,_tmpMissedReason)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Caps the result at the 50 newest rows; with 120 stored calls, only the 50 with the highest
   * timestamps are emitted.
   */
  public override fun getRecentCallHistory(): LiveData<List<CallHistory>> {
    val _sql: String = "SELECT * FROM call_history ORDER BY timestamp DESC LIMIT 50"
    return __db.invalidationTracker.createLiveData(arrayOf<String>("call_history"), false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfContactId: Int = getColumnIndexOrThrow(_stmt, "contactId")
        val _columnIndexOfContactName: Int = getColumnIndexOrThrow(_stmt, "contactName")
        val _columnIndexOfCallId: Int = getColumnIndexOrThrow(_stmt, "callId")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
        val _columnIndexOfMissedReason: Int = getColumnIndexOrThrow(_stmt, "missedReason")
        val _result: MutableList<CallHistory> = mutableListOf<CallHistory>()
        while (_stmt.step()) {
          val _item: CallHistory
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpContactId: Long
          _tmpContactId = _stmt.getLong(_columnIndexOfContactId)
          val _tmpContactName: String
          _tmpContactName = _stmt.getText(_columnIndexOfContactName)
          val _tmpCallId: String
          _tmpCallId = _stmt.getText(_columnIndexOfCallId)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpType: CallType
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfType)
          _tmpType = __CallType_stringToEnum(_tmp)
          val _tmpDuration: Long
          _tmpDuration = _stmt.getLong(_columnIndexOfDuration)
          val _tmpMissedReason: String?
          if (_stmt.isNull(_columnIndexOfMissedReason)) {
            _tmpMissedReason = null
          } else {
            _tmpMissedReason = _stmt.getText(_columnIndexOfMissedReason)
          }
          _item = CallHistory(_tmpId,_tmpContactId,_tmpContactName,_tmpCallId,_tmpTimestamp,_tmpType,_tmpDuration,_tmpMissedReason)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getMissedCalls(): LiveData<List<CallHistory>> {
    // The literal 'MISSED' must equal what __CallType_enumToString writes for CallType.MISSED; if
    // the two ever differ, this query returns an empty list without any error.
    val _sql: String = "SELECT * FROM call_history WHERE type = 'MISSED' ORDER BY timestamp DESC"
    return __db.invalidationTracker.createLiveData(arrayOf<String>("call_history"), false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfContactId: Int = getColumnIndexOrThrow(_stmt, "contactId")
        val _columnIndexOfContactName: Int = getColumnIndexOrThrow(_stmt, "contactName")
        val _columnIndexOfCallId: Int = getColumnIndexOrThrow(_stmt, "callId")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
        val _columnIndexOfMissedReason: Int = getColumnIndexOrThrow(_stmt, "missedReason")
        val _result: MutableList<CallHistory> = mutableListOf<CallHistory>()
        while (_stmt.step()) {
          val _item: CallHistory
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpContactId: Long
          _tmpContactId = _stmt.getLong(_columnIndexOfContactId)
          val _tmpContactName: String
          _tmpContactName = _stmt.getText(_columnIndexOfContactName)
          val _tmpCallId: String
          _tmpCallId = _stmt.getText(_columnIndexOfCallId)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpType: CallType
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfType)
          _tmpType = __CallType_stringToEnum(_tmp)
          val _tmpDuration: Long
          _tmpDuration = _stmt.getLong(_columnIndexOfDuration)
          val _tmpMissedReason: String?
          if (_stmt.isNull(_columnIndexOfMissedReason)) {
            _tmpMissedReason = null
          } else {
            _tmpMissedReason = _stmt.getText(_columnIndexOfMissedReason)
          }
          _item = CallHistory(_tmpId,_tmpContactId,_tmpContactName,_tmpCallId,_tmpTimestamp,_tmpType,_tmpDuration,_tmpMissedReason)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every call for the contact in one statement; a contact with no rows is a no-op.
   * Observed queries on call_history re-run afterwards.
   */
  public override suspend fun deleteByContact(contactId: Long) {
    performSuspending(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM call_history WHERE contactId = ?"
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, contactId)
        _stmt.step()
      }
    }
  }

  /**
   * Empties the table in a single statement inside a transaction; every LiveData query here then
   * emits an empty list.
   */
  public override suspend fun deleteAll() {
    performSuspending(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM call_history"
      _connection.prepare(_sql).use { _stmt ->
        _stmt.step()
      }
    }
  }

  /**
   * The comparison is strict, so a row whose timestamp equals timestampBefore is kept; with a
   * cutoff of 1000, a row at 999 is deleted and a row at 1000 stays.
   */
  public override suspend fun deleteOlderThan(timestampBefore: Long) {
    performSuspending(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM call_history WHERE timestamp < ?"
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, timestampBefore)
        _stmt.step()
      }
    }
  }

  /**
   * The when is exhaustive over CallType without an else, so adding a constant stops compilation
   * until it is given a string here and a matching branch in __CallType_stringToEnum.
   */
  public fun __CallType_enumToString(value: CallType): String {
    return when (value) {
      CallType.INCOMING -> "INCOMING"
      CallType.OUTGOING -> "OUTGOING"
      CallType.MISSED -> "MISSED"
    }
  }

  /**
   * Exact, case-sensitive inverse of __CallType_enumToString: "MISSED" maps back, but "missed" or
   * an empty string throws IllegalArgumentException.
   */
  private fun __CallType_stringToEnum(value: String): CallType = when (value) {
    "INCOMING" -> CallType.INCOMING
    "OUTGOING" -> CallType.OUTGOING
    "MISSED" -> CallType.MISSED
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " +
          value)
  }

  /**
   * These helpers act on a connection passed in by the caller rather than opening one through
   * performSuspending, so the caller owns that connection and any transaction around it.
   * writeCallHistory reuses the private insert adapter and its id rule, and executeForString
   * returns the Boolean from step as Any.
   */
  public companion object {
    /** Inserts a call record on the given connection (the merged write callback). */
    @JvmStatic
    fun writeCallHistory(dao: CallHistoryDao_Impl, entity: CallHistory, connection: h4.a_2): Long =
        dao.__insertAdapterOfCallHistory.insertAndReturnId(connection, entity)

    /** Runs one statement on the given connection. */
    @JvmStatic
    fun executeForString(sql: String, dao: CallHistoryDao_Impl, connection: h4.a_2): Any =
        connection.prepare(sql).use { it.step() }

    /**
     * Returns an empty list: the CallType conversion is handled by the two methods above, so no
     * converter classes are required.
     */
    public fun getRequiredConverters(): List<Class<*>> = emptyList()
  }
}
