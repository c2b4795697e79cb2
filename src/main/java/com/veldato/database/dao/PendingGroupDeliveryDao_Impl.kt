/*
 * Keeps a queue of group messages waiting for delivery in the table pending_group_delivery. Each
 * row holds a target key, a wireType, a payload, a retry count and timing. insert adds a row. The
 * get methods read rows due for retry or rows for a group or target. updateRetry reschedules a row
 * by id. The delete and purge methods remove rows one at a time, by group, by target, or by age
 * and attempt count. getDueForRetry and purgeStale share the limit of 20 attempts, so rows that
 * have used up their retries drop out of selection and are then purged.
 */
package com.veldato.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.veldato.database.entities.PendingGroupDelivery
import kotlin.reflect.KClass

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION_CAST", "REDUNDANT_CAST", "ASSIGNED_BUT_NEVER_ACCESSED_VARIABLE", "USELESS_CAST"])
public class PendingGroupDeliveryDao_Impl(
  __db: RoomDatabase,
) : PendingGroupDeliveryDao {
  /**
   * Database handle shared by every method, for both read-only and transactional access.
   */
  private val __db: RoomDatabase

  private val __insertAdapterOfPendingGroupDelivery: EntityInsertAdapter<PendingGroupDelivery>
  init {
    this.__db = __db
    this.__insertAdapterOfPendingGroupDelivery = object : EntityInsertAdapter<PendingGroupDelivery>()
    {
      // nullif(?, 0) turns an id of 0 into NULL, so a new entity left at id 0 gets its key chosen
      // by the table. A non-zero id is inserted as given. OR ABORT makes a clash with an existing
      // row fail the statement instead of replacing that row.
      public override fun createQuery(): String =
          "INSERT OR ABORT INTO `pending_group_delivery` (`id`,`groupId`,`targetPubkeyHex`,`wireType`,`payload`,`attemptCount`,`nextRetryAt`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

      // Bind positions follow the column list in createQuery. Position 1 goes through nullif, so a
      // 0 bound here is never stored as 0. wireType and attemptCount are widened from Int to Long.
      public override fun bind(statement: SQLiteStatement, entity: PendingGroupDelivery) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.groupId)
        statement.bindText(3, entity.targetPubkeyHex)
        statement.bindLong(4, entity.wireType.toLong())
        statement.bindBlob(5, entity.payload)
        statement.bindLong(6, entity.attemptCount.toLong())
        statement.bindLong(7, entity.nextRetryAt)
        statement.bindLong(8, entity.createdAt)
      }
    }
  }

  /**
   * Inserts a single row in a write transaction. A duplicate id throws because of OR ABORT rather
   * than overwriting the row.
   */
  public override suspend fun insert(delivery: PendingGroupDelivery): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPendingGroupDelivery.insert(_connection, delivery)
  }

  public override suspend fun getDueForRetry(now: Long): List<PendingGroupDelivery> {
    // attemptCount < 20 admits the counts 0 to 19, so a row whose count reaches 20 is never
    // returned again. There is no ORDER BY, so rows come back in whatever order SQLite yields.
    // Example: with now=500, a row with nextRetryAt 500 and count 19 is returned, but the same row
    // with count 20 is not.
    val _sql: String = "SELECT * FROM pending_group_delivery WHERE nextRetryAt <= ? AND attemptCount < 20"
    // Read-only with no transaction, like the other two selects below.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, now)
        // All eight positions are resolved once by name before the loop. A column absent from the
        // result throws here rather than inside the loop.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "groupId")
        val _columnIndexOfTargetPubkeyHex: Int = getColumnIndexOrThrow(_stmt, "targetPubkeyHex")
        val _columnIndexOfWireType: Int = getColumnIndexOrThrow(_stmt, "wireType")
        val _columnIndexOfPayload: Int = getColumnIndexOrThrow(_stmt, "payload")
        val _columnIndexOfAttemptCount: Int = getColumnIndexOrThrow(_stmt, "attemptCount")
        val _columnIndexOfNextRetryAt: Int = getColumnIndexOrThrow(_stmt, "nextRetryAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<PendingGroupDelivery> = mutableListOf()
        while (_stmt.step()) {
          val _item: PendingGroupDelivery
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpGroupId: String
          _tmpGroupId = _stmt.getText(_columnIndexOfGroupId)
          val _tmpTargetPubkeyHex: String
          _tmpTargetPubkeyHex = _stmt.getText(_columnIndexOfTargetPubkeyHex)
          val _tmpWireType: Int
          // wireType is read as a 64-bit integer and narrowed to the entity's Int.
          _tmpWireType = _stmt.getLong(_columnIndexOfWireType).toInt()
          val _tmpPayload: ByteArray
          _tmpPayload = _stmt.getBlob(_columnIndexOfPayload)
          val _tmpAttemptCount: Int
          _tmpAttemptCount = _stmt.getLong(_columnIndexOfAttemptCount).toInt()
          val _tmpNextRetryAt: Long
          _tmpNextRetryAt = _stmt.getLong(_columnIndexOfNextRetryAt)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = PendingGroupDelivery(_tmpId,_tmpGroupId,_tmpTargetPubkeyHex,_tmpWireType,_tmpPayload,_tmpAttemptCount,_tmpNextRetryAt,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        // finally closes the statement on success and on any exception.
        _stmt.close()
      }
    }
  }

  public override suspend fun getForTarget(groupId: String, pubkeyHex: String): List<PendingGroupDelivery> {
    // Returns every row for the group and target pair whatever its retry time or attempt count,
    // including rows that getDueForRetry would skip. An empty list means nothing is queued for
    // that pair.
    val _sql: String = "SELECT * FROM pending_group_delivery WHERE groupId = ? AND targetPubkeyHex = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, groupId)
        _argIndex = 2
        _stmt.bindText(_argIndex, pubkeyHex)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "groupId")
        val _columnIndexOfTargetPubkeyHex: Int = getColumnIndexOrThrow(_stmt, "targetPubkeyHex")
        val _columnIndexOfWireType: Int = getColumnIndexOrThrow(_stmt, "wireType")
        val _columnIndexOfPayload: Int = getColumnIndexOrThrow(_stmt, "payload")
        val _columnIndexOfAttemptCount: Int = getColumnIndexOrThrow(_stmt, "attemptCount")
        val _columnIndexOfNextRetryAt: Int = getColumnIndexOrThrow(_stmt, "nextRetryAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<PendingGroupDelivery> = mutableListOf()
        while (_stmt.step()) {
          val _item: PendingGroupDelivery
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpGroupId: String
          _tmpGroupId = _stmt.getText(_columnIndexOfGroupId)
          val _tmpTargetPubkeyHex: String
          _tmpTargetPubkeyHex = _stmt.getText(_columnIndexOfTargetPubkeyHex)
          val _tmpWireType: Int
          _tmpWireType = _stmt.getLong(_columnIndexOfWireType).toInt()
          val _tmpPayload: ByteArray
          _tmpPayload = _stmt.getBlob(_columnIndexOfPayload)
          val _tmpAttemptCount: Int
          _tmpAttemptCount = _stmt.getLong(_columnIndexOfAttemptCount).toInt()
          val _tmpNextRetryAt: Long
          _tmpNextRetryAt = _stmt.getLong(_columnIndexOfNextRetryAt)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = PendingGroupDelivery(_tmpId,_tmpGroupId,_tmpTargetPubkeyHex,_tmpWireType,_tmpPayload,_tmpAttemptCount,_tmpNextRetryAt,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getForGroup(groupId: String): List<PendingGroupDelivery> {
    // Every queued row for the group across all targets, with no retry filter and no set order.
    val _sql: String = "SELECT * FROM pending_group_delivery WHERE groupId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, groupId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "groupId")
        val _columnIndexOfTargetPubkeyHex: Int = getColumnIndexOrThrow(_stmt, "targetPubkeyHex")
        val _columnIndexOfWireType: Int = getColumnIndexOrThrow(_stmt, "wireType")
        val _columnIndexOfPayload: Int = getColumnIndexOrThrow(_stmt, "payload")
        val _columnIndexOfAttemptCount: Int = getColumnIndexOrThrow(_stmt, "attemptCount")
        val _columnIndexOfNextRetryAt: Int = getColumnIndexOrThrow(_stmt, "nextRetryAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<PendingGroupDelivery> = mutableListOf()
        while (_stmt.step()) {
          val _item: PendingGroupDelivery
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpGroupId: String
          _tmpGroupId = _stmt.getText(_columnIndexOfGroupId)
          val _tmpTargetPubkeyHex: String
          _tmpTargetPubkeyHex = _stmt.getText(_columnIndexOfTargetPubkeyHex)
          val _tmpWireType: Int
          _tmpWireType = _stmt.getLong(_columnIndexOfWireType).toInt()
          val _tmpPayload: ByteArray
          _tmpPayload = _stmt.getBlob(_columnIndexOfPayload)
          val _tmpAttemptCount: Int
          _tmpAttemptCount = _stmt.getLong(_columnIndexOfAttemptCount).toInt()
          val _tmpNextRetryAt: Long
          _tmpNextRetryAt = _stmt.getLong(_columnIndexOfNextRetryAt)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = PendingGroupDelivery(_tmpId,_tmpGroupId,_tmpTargetPubkeyHex,_tmpWireType,_tmpPayload,_tmpAttemptCount,_tmpNextRetryAt,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun updateRetry(
    id: Long,
    count: Int,
    nextRetry: Long,
  ): Unit {
    // Finds the row only by its id. count and nextRetry are stored exactly as passed, since
    // nothing here increments or caps them. A count of 20 or more takes the row out of
    // getDueForRetry and makes it eligible for purgeStale.
    val _sql: String = "UPDATE pending_group_delivery SET attemptCount = ?, nextRetryAt = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, count.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, nextRetry)
        _argIndex = 3
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteById(id: Long): Unit {
    // An id that matches no row deletes nothing and raises no error.
    val _sql: String = "DELETE FROM pending_group_delivery WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteForGroup(groupId: String): Unit {
    // Clears the queue for the whole group across every target in one statement.
    val _sql: String = "DELETE FROM pending_group_delivery WHERE groupId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, groupId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteForTarget(groupId: String, pubkeyHex: String): Unit {
    // Clears one target's rows in the group. Rows for other targets stay.
    val _sql: String = "DELETE FROM pending_group_delivery WHERE groupId = ? AND targetPubkeyHex = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, groupId)
        _argIndex = 2
        _stmt.bindText(_argIndex, pubkeyHex)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun purgeStale(cutoff: Long): Unit {
    // The OR makes either condition enough. A row is removed if it was created before cutoff, or
    // if its attemptCount has reached 20, whatever its age. Example: with cutoff=1000, a row with
    // createdAt 1500 and count 20 is deleted, and so is a row with createdAt 900 and count 0.
    val _sql: String = "DELETE FROM pending_group_delivery WHERE createdAt < ? OR attemptCount >= 20"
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
    @JvmStatic
    fun writePendingGroupDelivery(dao: PendingGroupDeliveryDao_Impl, entity: PendingGroupDelivery, connection: h4.a_2): Long =
        dao.__insertAdapterOfPendingGroupDelivery.insertAndReturnId(connection, entity)

    /**
     * Empty because every column maps to text, an integer or a blob directly.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
