/*
 * Persists friend requests in pending_friend_requests and decides which sender may work on each
 * one. Whole-row insert and update share one binder, so both SQL strings must list the twenty
 * columns in the same order. Every other write goes through executeWrite on the connection
 * performSuspending supplies. A sender calls acquireLease first, directly or through claimById.
 * After that, the fail, retry-tracking, release and complete writes match only while the row still
 * carries that token. Each of those four clears the lease, so the row can be claimed again unless
 * it is now completed or failed.
 */
package com.veldato.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.veldato.database.entities.PendingFriendRequest

/**
 * Implements PendingFriendRequestDao over the pending_friend_requests table. The lease writes
 * return the number of rows they changed: 1 while the token holds the lease, 0 once it is lost.
 */
public class PendingFriendRequestDao_Impl(
  __db: RoomDatabase,
) : PendingFriendRequestDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfPendingFriendRequest: EntityInsertAdapter<PendingFriendRequest>

  private val __updateAdapterOfPendingFriendRequest: EntityDeleteOrUpdateAdapter<PendingFriendRequest>

  init {
    this.__db = __db
    this.__insertAdapterOfPendingFriendRequest = object : EntityInsertAdapter<PendingFriendRequest>() {
      // OR REPLACE: an entity whose nonzero id already exists overwrites that whole row, lease
      // columns included. An id of 0 becomes NULL through nullif, so SQLite assigns a new id.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `pending_friend_requests` (`id`,`recipientOnion`,`recipientPin`,`phase`,`direction`,`needsRetry`,`isCompleted`,`isFailed`,`lastSentAt`,`nextRetryAt`,`retryCount`,`phase1PayloadJson`,`phase2PayloadBase64`,`contactCardJson`,`hybridSharedSecretBase64`,`createdAt`,`completedAt`,`contactId`,`leaseToken`,`leaseExpiresAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PendingFriendRequest) {
        bindRequest(statement, entity)
      }
    }
    this.__updateAdapterOfPendingFriendRequest = object : EntityDeleteOrUpdateAdapter<PendingFriendRequest>() {
      // Sets all twenty columns from the entity, including leaseToken and leaseExpiresAt, without
      // the token checks the lease writes use. OR ABORT aborts the statement on a constraint
      // failure.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `pending_friend_requests` SET `id` = ?,`recipientOnion` = ?,`recipientPin` = ?,`phase` = ?,`direction` = ?,`needsRetry` = ?,`isCompleted` = ?,`isFailed` = ?,`lastSentAt` = ?,`nextRetryAt` = ?,`retryCount` = ?,`phase1PayloadJson` = ?,`phase2PayloadBase64` = ?,`contactCardJson` = ?,`hybridSharedSecretBase64` = ?,`createdAt` = ?,`completedAt` = ?,`contactId` = ?,`leaseToken` = ?,`leaseExpiresAt` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: PendingFriendRequest) {
        bindRequest(statement, entity)
        // Parameter 21 is the WHERE id; parameters 1 to 20 come from bindRequest.
        statement.bindLong(21, entity.id)
      }
    }
  }

  public override suspend fun insertRequest(request: PendingFriendRequest): Long =
      performSuspending(__db, false, true) { __insertAdapterOfPendingFriendRequest.insertAndReturnId(it, request) }

  public override suspend fun updateRequest(request: PendingFriendRequest) {
    // The changed-row count that handle returns is not passed on; updating an id that no longer
    // exists changes nothing.
    performSuspending(__db, false, true) { __updateAdapterOfPendingFriendRequest.handle(it, request) }
  }

  public override suspend fun getById(id: Long): PendingFriendRequest? {
    val _sql: String = "SELECT * FROM pending_friend_requests WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { it.queryRequest(_sql, id) }
  }

  public override suspend fun deleteById(id: Long) {
    val _sql: String = "DELETE FROM pending_friend_requests WHERE id = ?"
    // The count from executeWrite is discarded, and deleting a missing id is not an error.
    performSuspending(__db, false, true) { it.executeWrite(_sql, id) }
  }

  public override suspend fun acquireLease(id: Long, now: Long, leaseToken: String, leaseExpiresAt: Long): Int {
    // Takes the row only if it is neither completed nor failed and its lease is free. Example: a
    // token held until 1000 blocks a call with now 999, which changes nothing and returns 0. A
    // call with now 1000 overwrites the token and returns 1.
    val _sql: String =
        "UPDATE pending_friend_requests SET leaseToken = ?, leaseExpiresAt = ? WHERE id = ? AND isCompleted = 0 AND isFailed = 0 AND (leaseToken IS NULL OR leaseExpiresAt <= ?)"
    // Arguments are bound in placeholder order: token, expiry, id, now.
    return performSuspending(__db, false, true) { it.executeWrite(_sql, leaseToken, leaseExpiresAt, id, now) }
  }

  public override suspend fun markFailedIfLeased(id: Long, leaseToken: String): Int {
    // Ends the request for good: with isFailed set to 1, acquireLease can never match the row
    // again. Only the token is compared, not leaseExpiresAt, so a holder past its expiry still
    // succeeds unless another sender has claimed the row since.
    val _sql: String =
        "UPDATE pending_friend_requests SET isFailed = 1, needsRetry = 0, leaseToken = NULL, leaseExpiresAt = 0 WHERE id = ? AND leaseToken = ?"
    return performSuspending(__db, false, true) { it.executeWrite(_sql, id, leaseToken) }
  }

  public override suspend fun updateRetryTrackingIfLeased(id: Long, leaseToken: String, lastSentAt: Long, retryCount: Int, nextRetryAt: Long): Int {
    // Schedules another attempt: records send time, count and next time, sets needsRetry, and
    // frees the lease so a later acquireLease can take the row.
    val _sql: String =
        "UPDATE pending_friend_requests SET lastSentAt = ?, retryCount = ?, nextRetryAt = ?, needsRetry = 1, leaseToken = NULL, leaseExpiresAt = 0 WHERE id = ? AND leaseToken = ?"
    // retryCount is widened to Long because executeWrite binds every non-Long argument through a
    // cast to String, and an Int would fail that cast.
    return performSuspending(__db, false, true) { it.executeWrite(_sql, lastSentAt, retryCount.toLong(), nextRetryAt, id, leaseToken) }
  }

  public override suspend fun releaseLease(id: Long, leaseToken: String): Int {
    // Gives the lease back without touching progress fields; returns 0 once the token no longer
    // matches.
    val _sql: String =
        "UPDATE pending_friend_requests SET leaseToken = NULL, leaseExpiresAt = 0 WHERE id = ? AND leaseToken = ?"
    return performSuspending(__db, false, true) { it.executeWrite(_sql, id, leaseToken) }
  }

  public override suspend fun markCompletedIfLeased(id: Long, leaseToken: String, completedAt: Long): Int {
    // Completion sets isCompleted, stamps completedAt, and clears both the retry flag and the
    // lease; isCompleted = 1 keeps acquireLease from matching the row again.
    val _sql: String =
        "UPDATE pending_friend_requests SET isCompleted = 1, needsRetry = 0, completedAt = ?, leaseToken = NULL, leaseExpiresAt = 0 WHERE id = ? AND leaseToken = ?"
    return performSuspending(__db, false, true) { it.executeWrite(_sql, completedAt, id, leaseToken) }
  }

  /** Binds each argument in order (Long or String) and returns the rows changed. */
  private fun SQLiteConnection.executeWrite(_sql: String, vararg args: Any): Int {
    // use closes the statement before the count is read. getTotalChangedRows then reads the count
    // for the last statement on this connection, which is this one because the whole block runs on
    // that single connection.
    prepare(_sql).use { _stmt ->
      args.forEachIndexed { i, arg ->
        if (arg is Long) _stmt.bindLong(i + 1, arg) else _stmt.bindText(i + 1, arg as String)
      }
      _stmt.step()
    }
    return getTotalChangedRows(this)
  }

  private fun SQLiteConnection.queryRequest(_sql: String, id: Long): PendingFriendRequest? {
    val _stmt: SQLiteStatement = prepare(_sql)
    try {
      _stmt.bindLong(1, id)
      if (!_stmt.step()) {
        return null
      }
      // These helpers return null for SQL NULL. The !! below turns a NULL in a required column
      // into an exception instead of a default.
      fun text(name: String): String? = getColumnIndexOrThrow(_stmt, name).let { if (_stmt.isNull(it)) null else _stmt.getText(it) }
      fun long(name: String): Long? = getColumnIndexOrThrow(_stmt, name).let { if (_stmt.isNull(it)) null else _stmt.getLong(it) }
      // Arguments are positional and must follow the PendingFriendRequest constructor order. phase
      // and retryCount are narrowed to Int, and optional columns such as recipientPin, lastSentAt,
      // completedAt, contactId and leaseToken pass through as null.
      return PendingFriendRequest(
        long("id")!!, text("recipientOnion")!!, text("recipientPin"), long("phase")!!.toInt(),
        text("direction")!!, long("needsRetry") != 0L, long("isCompleted") != 0L, long("isFailed") != 0L,
        long("lastSentAt"), long("nextRetryAt")!!, long("retryCount")!!.toInt(), text("phase1PayloadJson"),
        text("phase2PayloadBase64"), text("contactCardJson"), text("hybridSharedSecretBase64"),
        long("createdAt")!!, long("completedAt"), long("contactId"), text("leaseToken"), long("leaseExpiresAt")!!)
    } finally {
      _stmt.close()
    }
  }

  private fun bindRequest(statement: SQLiteStatement, entity: PendingFriendRequest) {
    // text and long bind NULL for null values, so optional columns store SQL NULL.
    fun text(index: Int, value: String?) = if (value == null) statement.bindNull(index) else statement.bindText(index, value)
    fun long(index: Int, value: Long?) = if (value == null) statement.bindNull(index) else statement.bindLong(index, value)
    // Indexes 1 to 20 follow the column order shared by the INSERT and UPDATE strings. Adding a
    // column means changing both strings and this list together.
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.recipientOnion)
    text(3, entity.recipientPin)
    statement.bindLong(4, entity.phase.toLong())
    statement.bindText(5, entity.direction)
    // Booleans are stored as 1 or 0, which the isCompleted = 0 and isFailed = 0 checks in
    // acquireLease compare against.
    statement.bindLong(6, if (entity.needsRetry) 1L else 0L)
    statement.bindLong(7, if (entity.isCompleted) 1L else 0L)
    statement.bindLong(8, if (entity.isFailed) 1L else 0L)
    long(9, entity.lastSentAt)
    statement.bindLong(10, entity.nextRetryAt)
    statement.bindLong(11, entity.retryCount.toLong())
    text(12, entity.phase1PayloadJson)
    text(13, entity.phase2PayloadBase64)
    text(14, entity.contactCardJson)
    text(15, entity.hybridSharedSecretBase64)
    statement.bindLong(16, entity.createdAt)
    long(17, entity.completedAt)
    long(18, entity.contactId)
    text(19, entity.leaseToken)
    // leaseExpiresAt is never null here; the writes that free a lease store 0 in it.
    statement.bindLong(20, entity.leaseExpiresAt)
  }
}
