/*
 * Implements a Room data-access object for the `call_quality_logs` table, storing one row per call
 * with its quality figures and reading rows back newest-first by `timestamp`. Each public suspend
 * method passes a small connection extension function to `performSuspending`, which runs it on a
 * database connection. Reads run as read-only and outside a transaction, while writes run inside
 * one. Every extension prepares its own SQL statement and closes it in a `finally` block. Rows are
 * turned back into `CallQualityLog` objects by looking up column positions by name.
 */
package com.veldato.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.veldato.database.entities.CallQualityLog
import kotlin.reflect.KClass

/**
 * Takes the `RoomDatabase` whose connections every query and write uses.
 */
public class CallQualityLogDao_Impl(
  __db: RoomDatabase,
) : CallQualityLogDao {
  private val __db: RoomDatabase

  /**
   * Built once in `init` and reused for every insert, including the one in the companion object.
   */
  private val __insertAdapterOfCallQualityLog: EntityInsertAdapter<CallQualityLog>

  init {
    this.__db = __db
    this.__insertAdapterOfCallQualityLog = object : EntityInsertAdapter<CallQualityLog>() {
      // `nullif(?, 0)` turns an id of 0 into NULL, so SQLite assigns the key when `id` is an
      // integer primary key; a non-zero id is inserted as given. `OR ABORT` makes a conflicting
      // row fail the statement instead of replacing the existing row.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `call_quality_logs` (`id`,`callId`,`contactName`,`timestamp`,`durationSeconds`,`qualityScore`,`totalFrames`,`latePercent`,`plcPercent`,`fecSuccessPercent`,`outOfOrderPercent`,`jitterBufferMs`,`audioUnderruns`,`circuitStatsJson`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // The bind positions 1 to 14 must follow the column order in `createQuery`. Int fields are
      // widened to Long and percentages are bound as doubles, matching the getters used when
      // reading.
      protected override fun bind(statement: SQLiteStatement, entity: CallQualityLog) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.callId)
        statement.bindText(3, entity.contactName)
        statement.bindLong(4, entity.timestamp)
        statement.bindLong(5, entity.durationSeconds.toLong())
        statement.bindLong(6, entity.qualityScore.toLong())
        statement.bindLong(7, entity.totalFrames)
        statement.bindDouble(8, entity.latePercent)
        statement.bindDouble(9, entity.plcPercent)
        statement.bindDouble(10, entity.fecSuccessPercent)
        statement.bindDouble(11, entity.outOfOrderPercent)
        statement.bindLong(12, entity.jitterBufferMs.toLong())
        statement.bindLong(13, entity.audioUnderruns)
        statement.bindText(14, entity.circuitStatsJson)
      }
    }
  }

  /**
   * Runs in a write transaction and returns the row id that the adapter reports for the new row.
   */
  public override suspend fun insert(log: CallQualityLog): Long = performSuspending(__db, false,
      true) { it.insertLog(log) }

  /**
   * Returns the row with the greatest `timestamp`, or null when the table is empty. If several
   * rows share that timestamp, the query sets no order among them.
   */
  public override suspend fun getLastLog(): CallQualityLog? {
    val _sql: String =
        "SELECT * FROM call_quality_logs ORDER BY timestamp DESC LIMIT 1"
    return performSuspending(__db, true, false) { it.queryLastLog(_sql) }
  }

  /**
   * `limit` is bound as a parameter rather than put into the SQL text. For example, a limit of 3
   * with 10 stored rows gives the 3 newest, and a limit of 0 gives an empty list.
   */
  public override suspend fun getRecentLogs(limit: Int): List<CallQualityLog> {
    val _sql: String =
        "SELECT * FROM call_quality_logs ORDER BY timestamp DESC LIMIT ?"
    return performSuspending(__db, true, false) { it.queryRecentLogs(_sql, limit) }
  }

  /**
   * Removes every row and reports no count.
   */
  public override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM call_quality_logs"
    performSuspending(__db, false, true) { it.executeDeleteAll(_sql) }
  }

  /**
   * The comparison is strict. With a cutoff of 1000, a row stamped 999 is deleted and a row
   * stamped exactly 1000 is kept.
   */
  public override suspend fun deleteOldLogs(cutoffTimestamp: Long): Int {
    val _sql: String = "DELETE FROM call_quality_logs WHERE timestamp < ?"
    return performSuspending(__db, false, true) { it.executeDeleteOldLogs(_sql, cutoffTimestamp) }
  }

  /**
   * Read-only query returning the number of stored rows.
   */
  public override suspend fun getCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM call_quality_logs"
    return performSuspending(__db, true, false) { it.queryCount(_sql) }
  }

  private fun SQLiteConnection.insertLog(log: CallQualityLog): Long = this@CallQualityLogDao_Impl.__insertAdapterOfCallQualityLog.insertAndReturnId(this,
      log)

  /**
   * `SELECT *` ties this mapping to the table's columns. `getColumnIndexOrThrow` throws if any
   * named column is missing from the result.
   */
  private fun SQLiteConnection.queryLastLog(_sql: String): CallQualityLog? {
    val _stmt: SQLiteStatement = prepare(_sql)
    try {
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfCallId: Int = getColumnIndexOrThrow(_stmt, "callId")
      val _columnIndexOfContactName: Int = getColumnIndexOrThrow(_stmt, "contactName")
      val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
      val _columnIndexOfDurationSeconds: Int = getColumnIndexOrThrow(_stmt, "durationSeconds")
      val _columnIndexOfQualityScore: Int = getColumnIndexOrThrow(_stmt, "qualityScore")
      val _columnIndexOfTotalFrames: Int = getColumnIndexOrThrow(_stmt, "totalFrames")
      val _columnIndexOfLatePercent: Int = getColumnIndexOrThrow(_stmt, "latePercent")
      val _columnIndexOfPlcPercent: Int = getColumnIndexOrThrow(_stmt, "plcPercent")
      val _columnIndexOfFecSuccessPercent: Int = getColumnIndexOrThrow(_stmt, "fecSuccessPercent")
      val _columnIndexOfOutOfOrderPercent: Int = getColumnIndexOrThrow(_stmt, "outOfOrderPercent")
      val _columnIndexOfJitterBufferMs: Int = getColumnIndexOrThrow(_stmt, "jitterBufferMs")
      val _columnIndexOfAudioUnderruns: Int = getColumnIndexOrThrow(_stmt, "audioUnderruns")
      val _columnIndexOfCircuitStatsJson: Int = getColumnIndexOrThrow(_stmt, "circuitStatsJson")
      val _result: CallQualityLog?
      if (_stmt.step()) {
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpCallId: String
        _tmpCallId = _stmt.getText(_columnIndexOfCallId)
        val _tmpContactName: String
        _tmpContactName = _stmt.getText(_columnIndexOfContactName)
        val _tmpTimestamp: Long
        _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
        val _tmpDurationSeconds: Int
        // The stored Long is narrowed to Int, so a value outside the Int range would be truncated.
        _tmpDurationSeconds = _stmt.getLong(_columnIndexOfDurationSeconds).toInt()
        val _tmpQualityScore: Int
        _tmpQualityScore = _stmt.getLong(_columnIndexOfQualityScore).toInt()
        val _tmpTotalFrames: Long
        _tmpTotalFrames = _stmt.getLong(_columnIndexOfTotalFrames)
        val _tmpLatePercent: Double
        _tmpLatePercent = _stmt.getDouble(_columnIndexOfLatePercent)
        val _tmpPlcPercent: Double
        _tmpPlcPercent = _stmt.getDouble(_columnIndexOfPlcPercent)
        val _tmpFecSuccessPercent: Double
        _tmpFecSuccessPercent = _stmt.getDouble(_columnIndexOfFecSuccessPercent)
        val _tmpOutOfOrderPercent: Double
        _tmpOutOfOrderPercent = _stmt.getDouble(_columnIndexOfOutOfOrderPercent)
        val _tmpJitterBufferMs: Int
        _tmpJitterBufferMs = _stmt.getLong(_columnIndexOfJitterBufferMs).toInt()
        val _tmpAudioUnderruns: Long
        _tmpAudioUnderruns = _stmt.getLong(_columnIndexOfAudioUnderruns)
        val _tmpCircuitStatsJson: String
        _tmpCircuitStatsJson = _stmt.getText(_columnIndexOfCircuitStatsJson)
        // The constructor arguments follow the same field order as the insert binding.
        _result =
            CallQualityLog(_tmpId,_tmpCallId,_tmpContactName,_tmpTimestamp,_tmpDurationSeconds,_tmpQualityScore,_tmpTotalFrames,_tmpLatePercent,_tmpPlcPercent,_tmpFecSuccessPercent,_tmpOutOfOrderPercent,_tmpJitterBufferMs,_tmpAudioUnderruns,_tmpCircuitStatsJson)
      } else {
        _result = null
      }
      return _result
    } finally {
      // Closing in `finally` releases the statement even when a column lookup or a getter throws.
      _stmt.close()
    }
  }

  private fun SQLiteConnection.queryRecentLogs(_sql: String, limit: Int): List<CallQualityLog> {
    val _stmt: SQLiteStatement = prepare(_sql)
    try {
      var _argIndex: Int = 1
      // Binds the one `?` in the LIMIT clause before the first `step`, because a statement can
      // only be bound before it is stepped.
      _stmt.bindLong(_argIndex, limit.toLong())
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfCallId: Int = getColumnIndexOrThrow(_stmt, "callId")
      val _columnIndexOfContactName: Int = getColumnIndexOrThrow(_stmt, "contactName")
      val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
      val _columnIndexOfDurationSeconds: Int = getColumnIndexOrThrow(_stmt, "durationSeconds")
      val _columnIndexOfQualityScore: Int = getColumnIndexOrThrow(_stmt, "qualityScore")
      val _columnIndexOfTotalFrames: Int = getColumnIndexOrThrow(_stmt, "totalFrames")
      val _columnIndexOfLatePercent: Int = getColumnIndexOrThrow(_stmt, "latePercent")
      val _columnIndexOfPlcPercent: Int = getColumnIndexOrThrow(_stmt, "plcPercent")
      val _columnIndexOfFecSuccessPercent: Int = getColumnIndexOrThrow(_stmt, "fecSuccessPercent")
      val _columnIndexOfOutOfOrderPercent: Int = getColumnIndexOrThrow(_stmt, "outOfOrderPercent")
      val _columnIndexOfJitterBufferMs: Int = getColumnIndexOrThrow(_stmt, "jitterBufferMs")
      val _columnIndexOfAudioUnderruns: Int = getColumnIndexOrThrow(_stmt, "audioUnderruns")
      val _columnIndexOfCircuitStatsJson: Int = getColumnIndexOrThrow(_stmt, "circuitStatsJson")
      val _result: MutableList<CallQualityLog> = mutableListOf()
      // Each `step` moves to the next row in descending timestamp order, so the list keeps the
      // newest-first order of the query.
      while (_stmt.step()) {
        val _item: CallQualityLog
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpCallId: String
        _tmpCallId = _stmt.getText(_columnIndexOfCallId)
        val _tmpContactName: String
        _tmpContactName = _stmt.getText(_columnIndexOfContactName)
        val _tmpTimestamp: Long
        _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
        val _tmpDurationSeconds: Int
        _tmpDurationSeconds = _stmt.getLong(_columnIndexOfDurationSeconds).toInt()
        val _tmpQualityScore: Int
        _tmpQualityScore = _stmt.getLong(_columnIndexOfQualityScore).toInt()
        val _tmpTotalFrames: Long
        _tmpTotalFrames = _stmt.getLong(_columnIndexOfTotalFrames)
        val _tmpLatePercent: Double
        _tmpLatePercent = _stmt.getDouble(_columnIndexOfLatePercent)
        val _tmpPlcPercent: Double
        _tmpPlcPercent = _stmt.getDouble(_columnIndexOfPlcPercent)
        val _tmpFecSuccessPercent: Double
        _tmpFecSuccessPercent = _stmt.getDouble(_columnIndexOfFecSuccessPercent)
        val _tmpOutOfOrderPercent: Double
        _tmpOutOfOrderPercent = _stmt.getDouble(_columnIndexOfOutOfOrderPercent)
        val _tmpJitterBufferMs: Int
        _tmpJitterBufferMs = _stmt.getLong(_columnIndexOfJitterBufferMs).toInt()
        val _tmpAudioUnderruns: Long
        _tmpAudioUnderruns = _stmt.getLong(_columnIndexOfAudioUnderruns)
        val _tmpCircuitStatsJson: String
        _tmpCircuitStatsJson = _stmt.getText(_columnIndexOfCircuitStatsJson)
        _item =
            CallQualityLog(_tmpId,_tmpCallId,_tmpContactName,_tmpTimestamp,_tmpDurationSeconds,_tmpQualityScore,_tmpTotalFrames,_tmpLatePercent,_tmpPlcPercent,_tmpFecSuccessPercent,_tmpOutOfOrderPercent,_tmpJitterBufferMs,_tmpAudioUnderruns,_tmpCircuitStatsJson)
        _result.add(_item)
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * A single `step` runs the DELETE to completion because it returns no rows.
   */
  private fun SQLiteConnection.executeDeleteAll(_sql: String) {
    val _stmt: SQLiteStatement = prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  private fun SQLiteConnection.executeDeleteOldLogs(_sql: String, cutoffTimestamp: Long): Int {
    val _stmt: SQLiteStatement = prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, cutoffTimestamp)
      _stmt.step()
      // The count is read after `step`, so it reflects the rows this DELETE just removed.
      return getTotalChangedRows(this)
    } finally {
      _stmt.close()
    }
  }

  /**
   * The column is read by position 0 because `COUNT(*)` gives one unnamed column.
   */
  private fun SQLiteConnection.queryCount(_sql: String): Int {
    val _stmt: SQLiteStatement = prepare(_sql)
    try {
      val _result: Int
      // `COUNT(*)` always returns one row. The branch that returns 0 only applies if `step`
      // somehow finds nothing.
      if (_stmt.step()) {
        val _tmp: Long
        _tmp = _stmt.getLong(0)
        // Narrowing the count to Int truncates results above `Int.MAX_VALUE`.
        _result = _tmp.toInt()
      } else {
        _result = 0
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Runs the same insert adapter as `insert`, but on a connection supplied by the caller. It
     * does not go through `performSuspending`, so no transaction is opened here.
     */
    @JvmStatic
    fun writeCallQualityLog(dao: CallQualityLogDao_Impl, entity: CallQualityLog, connection: h4.a_2): Long =
        dao.__insertAdapterOfCallQualityLog.insertAndReturnId(connection, entity)

    /**
     * Returns an empty list because this DAO needs no type converters; every field binds directly
     * as a text, long or double value.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
