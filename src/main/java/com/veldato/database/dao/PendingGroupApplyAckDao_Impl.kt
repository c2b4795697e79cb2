/*
 * Stores group apply acknowledgements waiting to be sent in the table pending_group_apply_ack and
 * drives their retry cycle. Rows enter through insertAll. getDueForRetry selects the rows whose
 * retry time has come, and updateRetry reschedules one of them. deleteOne, acknowledgeUpTo and
 * purgeStale remove rows. Updates and deletes find a row by four values together: groupId,
 * authorDeviceIdHex, lamport and targetPeerPubkeyHex. Every instance method runs through the
 * shared database handle: reads are read-only, and writes run in a transaction. The companion
 * writer instead uses a connection that the caller passes in.
 */
package com.veldato.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.veldato.database.entities.PendingGroupApplyAck
import kotlin.reflect.KClass

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION_CAST", "REDUNDANT_CAST", "ASSIGNED_BUT_NEVER_ACCESSED_VARIABLE", "USELESS_CAST"])
public class PendingGroupApplyAckDao_Impl(
  __db: RoomDatabase,
) : PendingGroupApplyAckDao {
  private val __db: RoomDatabase

  /**
   * One insert adapter, built once in init, serves both insertAll and the companion writer, so the
   * two always use the same statement and bind order.
   */
  private val __insertAdapterOfPendingGroupApplyAck:
      EntityInsertAdapter<PendingGroupApplyAck>
  init {
    this.__db = __db
    this.__insertAdapterOfPendingGroupApplyAck = object : EntityInsertAdapter<PendingGroupApplyAck>()
    {
      // With OR REPLACE, a row that clashes with an existing one on a uniqueness constraint
      // replaces it instead of failing. Inserting the same acknowledgement again therefore
      // overwrites its attemptCount, nextRetryAt and createdAt with the new values.
      public override fun createQuery(): String =
          "INSERT OR REPLACE INTO `pending_group_apply_ack` (`groupId`,`authorDeviceIdHex`,`lamport`,`targetPeerPubkeyHex`,`payload`,`attemptCount`,`nextRetryAt`,`createdAt`) VALUES (?,?,?,?,?,?,?,?)"

      // Bind positions 1 to 8 must follow the column order in createQuery. attemptCount is widened
      // to Long because SQLite integers are bound as 64-bit values.
      public override fun bind(statement: SQLiteStatement, entity: PendingGroupApplyAck) {
        statement.bindText(1, entity.groupId)
        statement.bindText(2, entity.authorDeviceIdHex)
        statement.bindLong(3, entity.lamport)
        statement.bindText(4, entity.targetPeerPubkeyHex)
        statement.bindBlob(5, entity.payload)
        statement.bindLong(6, entity.attemptCount.toLong())
        statement.bindLong(7, entity.nextRetryAt)
        statement.bindLong(8, entity.createdAt)
      }
    }
  }

  /**
   * The whole list is inserted inside one write transaction, so an exception part way through
   * rolls back every row of the call. An empty list inserts nothing.
   */
  public override suspend fun insertAll(rows: List<PendingGroupApplyAck>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPendingGroupApplyAck.insert(_connection, rows)
  }

  public override suspend fun getDueForRetry(now: Long): List<PendingGroupApplyAck> {
    // attemptCount <= 3 admits the counts 0, 1, 2 and 3. Once updateRetry stores 4, the row is no
    // longer returned, but it stays in the table until it is acknowledged, deleted or purged by
    // age. Example: with now=1000 and rows (nextRetryAt 900, count 2), (1000, 3) and (1100, 0),
    // the first two are returned in that order.
    val _sql: String = "SELECT * FROM pending_group_apply_ack WHERE nextRetryAt <= ? AND attemptCount <= 3 ORDER BY nextRetryAt ASC"
    // Read-only and outside a transaction: a row inserted or changed just after the select is not
    // reflected in the list returned.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, now)
        // Column positions are looked up by name once, before stepping. getColumnIndexOrThrow
        // throws if the result has no such column, so a missing column fails the call instead of
        // reading the wrong data.
        val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "groupId")
        val _columnIndexOfAuthorDeviceIdHex: Int = getColumnIndexOrThrow(_stmt, "authorDeviceIdHex")
        val _columnIndexOfLamport: Int = getColumnIndexOrThrow(_stmt, "lamport")
        val _columnIndexOfTargetPeerPubkeyHex: Int = getColumnIndexOrThrow(_stmt, "targetPeerPubkeyHex")
        val _columnIndexOfPayload: Int = getColumnIndexOrThrow(_stmt, "payload")
        val _columnIndexOfAttemptCount: Int = getColumnIndexOrThrow(_stmt, "attemptCount")
        val _columnIndexOfNextRetryAt: Int = getColumnIndexOrThrow(_stmt, "nextRetryAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<PendingGroupApplyAck> = mutableListOf()
        while (_stmt.step()) {
          val _item: PendingGroupApplyAck
          val _tmpGroupId: String
          _tmpGroupId = _stmt.getText(_columnIndexOfGroupId)
          val _tmpAuthorDeviceIdHex: String
          _tmpAuthorDeviceIdHex = _stmt.getText(_columnIndexOfAuthorDeviceIdHex)
          val _tmpLamport: Long
          _tmpLamport = _stmt.getLong(_columnIndexOfLamport)
          val _tmpTargetPeerPubkeyHex: String
          _tmpTargetPeerPubkeyHex = _stmt.getText(_columnIndexOfTargetPeerPubkeyHex)
          val _tmpPayload: ByteArray
          _tmpPayload = _stmt.getBlob(_columnIndexOfPayload)
          val _tmpAttemptCount: Int
          // The stored integer is read as 64-bit and narrowed to Int to match the entity field.
          _tmpAttemptCount = _stmt.getLong(_columnIndexOfAttemptCount).toInt()
          val _tmpNextRetryAt: Long
          _tmpNextRetryAt = _stmt.getLong(_columnIndexOfNextRetryAt)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = PendingGroupApplyAck(_tmpGroupId,_tmpAuthorDeviceIdHex,_tmpLamport,_tmpTargetPeerPubkeyHex,_tmpPayload,_tmpAttemptCount,_tmpNextRetryAt,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when binding or mapping a row throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun updateRetry(
    groupId: String,
    authorDeviceIdHex: String,
    lamport: Long,
    targetPeerPubkeyHex: String,
    attemptCount: Int,
    nextRetryAt: Long,
  ): Unit {
    // SET values take positions 1 and 2, and the four key values take positions 3 to 6. Only a row
    // matching all four keys changes. If none matches, the update affects no rows and raises no
    // error.
    val _sql: String = "UPDATE pending_group_apply_ack SET attemptCount = ?, nextRetryAt = ? WHERE groupId = ? AND authorDeviceIdHex = ? AND lamport = ? AND targetPeerPubkeyHex = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, attemptCount.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, nextRetryAt)
        _argIndex = 3
        _stmt.bindText(_argIndex, groupId)
        _argIndex = 4
        _stmt.bindText(_argIndex, authorDeviceIdHex)
        _argIndex = 5
        _stmt.bindLong(_argIndex, lamport)
        _argIndex = 6
        _stmt.bindText(_argIndex, targetPeerPubkeyHex)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteOne(
    groupId: String,
    authorDeviceIdHex: String,
    lamport: Long,
    targetPeerPubkeyHex: String,
  ): Unit {
    // Removes only the single acknowledgement whose lamport matches exactly. Compare
    // acknowledgeUpTo, which also removes earlier ones.
    val _sql: String = "DELETE FROM pending_group_apply_ack WHERE groupId = ? AND authorDeviceIdHex = ? AND lamport = ? AND targetPeerPubkeyHex = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, groupId)
        _argIndex = 2
        _stmt.bindText(_argIndex, authorDeviceIdHex)
        _argIndex = 3
        _stmt.bindLong(_argIndex, lamport)
        _argIndex = 4
        _stmt.bindText(_argIndex, targetPeerPubkeyHex)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun acknowledgeUpTo(
    groupId: String,
    authorDeviceIdHex: String,
    lamport: Long,
    targetPeerPubkeyHex: String,
  ): Unit {
    // lamport <= ? removes the named acknowledgement and every earlier one for the same group,
    // author and target. Example: for rows with lamport 5, 7 and 9, a call with 7 deletes 5 and 7
    // and keeps 9.
    val _sql: String = "DELETE FROM pending_group_apply_ack WHERE groupId = ? AND authorDeviceIdHex = ? AND lamport <= ? AND targetPeerPubkeyHex = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, groupId)
        _argIndex = 2
        _stmt.bindText(_argIndex, authorDeviceIdHex)
        _argIndex = 3
        _stmt.bindLong(_argIndex, lamport)
        _argIndex = 4
        _stmt.bindText(_argIndex, targetPeerPubkeyHex)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun purgeStale(cutoff: Long): Unit {
    // Age is the only test here, and it is strict: a row created exactly at cutoff is kept.
    // attemptCount is not checked, so this is what finally clears rows that getDueForRetry no
    // longer returns.
    val _sql: String = "DELETE FROM pending_group_apply_ack WHERE createdAt < ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, cutoff)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Inserts through the adapter on the connection the caller supplies. It opens no transaction
     * of its own, so atomicity depends on the caller. It returns whatever the adapter's insert
     * returns.
     */
    @JvmStatic
    fun writePendingGroupApplyAckList(dao: PendingGroupApplyAckDao_Impl, entities: List<PendingGroupApplyAck>, connection: h4.a_2): Any =
        dao.__insertAdapterOfPendingGroupApplyAck.insert(connection, entities)

    /**
     * Empty because every column is bound with a plain text, integer or blob call.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
