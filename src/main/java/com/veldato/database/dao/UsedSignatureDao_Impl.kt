/*
 * Records payment signatures through a Room insert adapter and queries them with raw SQL, whose
 * optional quote and token filters share one binding helper. Reads run read-only without a
 * transaction, and writes run on a writable connection inside one. deleteOlderThan relies on that
 * single connection to read changes() right after its DELETE.
 */
package com.veldato.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.veldato.database.entities.UsedSignature

/**
 * Implements UsedSignatureDao over the used_signatures table, whose signature column is unique.
 */
public class UsedSignatureDao_Impl(
  private val __db: RoomDatabase,
) : UsedSignatureDao {
  /**
   * nullif(?, 0) turns an id of 0 into NULL so that SQLite assigns the rowid.
   */
  private val __insertAdapterOfUsedSignature: EntityInsertAdapter<UsedSignature> = object : EntityInsertAdapter<UsedSignature>() {
    // OR IGNORE: a known signature is not stored again and the insert returns -1.
    protected override fun createQuery(): String =
        "INSERT OR IGNORE INTO `used_signatures` (`id`,`signature`,`quoteId`,`token`,`amount`,`usedAt`) VALUES (nullif(?, 0),?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: UsedSignature) {
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.signature)
      statement.bindText(3, entity.quoteId)
      statement.bindText(4, entity.token)
      statement.bindLong(5, entity.amount)
      statement.bindLong(6, entity.usedAt)
    }
  }

  /**
   * Matches the signature alone, whatever its quote, token or age.
   */
  public override suspend fun isSignatureUsed(signature: String): Boolean {
    val _sql: String = "SELECT EXISTS(SELECT 1 FROM used_signatures WHERE signature = ?)"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, signature)
        _stmt.step() && _stmt.getLong(0) != 0L
      }
    }
  }

  public override suspend fun insert(row: UsedSignature): Long =
      performSuspending(__db, false, true) { __insertAdapterOfUsedSignature.insertAndReturnId(it, row) }

  public override suspend fun count(quoteId: String?, token: String?): Int {
    // A filter turns off when its value is NULL. With quoteId "q1" and token null, the bindings
    // are q1, q1, NULL, NULL, so every q1 row counts whatever its token.
    val _sql: String = "SELECT COUNT(*) FROM used_signatures WHERE (? IS NULL OR quoteId = ?) AND (? IS NULL OR token = ?)"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindFilters(1, quoteId, token)
        if (_stmt.step()) _stmt.getLong(0).toInt() else 0
      }
    }
  }

  public override suspend fun deleteOlderThan(cutoff: Long, quoteId: String?, token: String?): Int {
    val _sql: String = "DELETE FROM used_signatures WHERE usedAt < ? AND (? IS NULL OR quoteId = ?) AND (? IS NULL OR token = ?)"
    return performSuspending(__db, false, true) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindLong(1, cutoff)
        _stmt.bindFilters(2, quoteId, token)
        _stmt.step()
      }
      // changes() reports the rows removed by the DELETE just stepped on this connection. Stepping
      // another write before it would change the count.
      _connection.prepare("SELECT changes()").use { _stmt -> if (_stmt.step()) _stmt.getLong(0).toInt() else 0 }
    }
  }

  private fun SQLiteStatement.bindFilters(first: Int, quoteId: String?, token: String?) {
    // Each value is bound twice, once for the IS NULL test and once for the equality. quoteId
    // takes slots first and first+1, and token takes first+2 and first+3. count starts at 1, while
    // deleteOlderThan starts at 2, after the cutoff.
    for ((offset, value) in listOf(0 to quoteId, 1 to quoteId, 2 to token, 3 to token)) {
      if (value == null) bindNull(first + offset) else bindText(first + offset, value)
    }
  }

  public companion object {
    @JvmStatic
    fun writeUsedSignature(dao: UsedSignatureDao_Impl, entity: UsedSignature, connection: h4.a_2): Long =
        dao.__insertAdapterOfUsedSignature.insertAndReturnId(connection, entity)
  }
}
