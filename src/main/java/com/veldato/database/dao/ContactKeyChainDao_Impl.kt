/*
 * Stores and advances one key chain per contact on top of Room. Inserts go through an adapter
 * built once in init. Every other call prepares its SQL on the connection that performSuspending
 * passes to its block. Send and receive updates touch separate key and counter columns through one
 * shared helper, and both stamp lastEvolutionTimestamp. Reads map the row for a contactId into a
 * ContactKeyChain by column name. A chain must be inserted before either update can change
 * anything, because the updates only match an existing contactId row.
 */
package com.veldato.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.veldato.database.entities.ContactKeyChain

/**
 * Implements ContactKeyChainDao over the contact_key_chains table. Writes run in a transaction on
 * a writable connection, reads on a read-only one.
 */
public class ContactKeyChainDao_Impl(
  __db: RoomDatabase,
) : ContactKeyChainDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfContactKeyChain: EntityInsertAdapter<ContactKeyChain>

  /**
   * The insert adapter is created once here and reused by every insertKeyChain call.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfContactKeyChain = object : EntityInsertAdapter<ContactKeyChain>() {
      // OR IGNORE: the unique contactId index keeps the existing chain, and the insert returns -1.
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `contact_key_chains` (`id`,`contactId`,`rootKeyBase64`,`sendChainKeyBase64`,`receiveChainKeyBase64`,`sendCounter`,`receiveCounter`,`createdTimestamp`,`lastEvolutionTimestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

      // Positions follow the column list in createQuery. id goes first, so nullif(?, 0) turns an
      // unsaved id of 0 into NULL and SQLite picks the row id, while a nonzero id is kept as
      // given.
      protected override fun bind(statement: SQLiteStatement, entity: ContactKeyChain) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.contactId)
        statement.bindText(3, entity.rootKeyBase64)
        statement.bindText(4, entity.sendChainKeyBase64)
        statement.bindText(5, entity.receiveChainKeyBase64)
        statement.bindLong(6, entity.sendCounter)
        statement.bindLong(7, entity.receiveCounter)
        statement.bindLong(8, entity.createdTimestamp)
        statement.bindLong(9, entity.lastEvolutionTimestamp)
      }
    }
  }

  /**
   * Runs as a write in a transaction, and the id comes straight from the adapter's
   * insertAndReturnId.
   */
  public override suspend fun insertKeyChain(keyChain: ContactKeyChain): Long =
      performSuspending(__db, false, true) { __insertAdapterOfContactKeyChain.insertAndReturnId(it, keyChain) }

  public override suspend fun getKeyChainByContactId(contactId: Long): ContactKeyChain? {
    // LIMIT 1 stops at the first match; with the unique contactId index there is at most one row
    // anyway.
    val _sql: String = "SELECT * FROM contact_key_chains WHERE contactId = ? LIMIT 1"
    return performSuspending(__db, true, false) { it.queryKeyChain(_sql, contactId) }
  }

  public override suspend fun updateSendChainKey(
    contactId: Long,
    newSendChainKey: String,
    newSendCounter: Long,
    timestamp: Long,
  ) {
    // Only the send key, send counter and timestamp change; the root key and the receive side stay
    // as stored. A contactId with no chain matches no row, so the call changes nothing and raises
    // no error.
    val _sql: String =
        "UPDATE contact_key_chains SET sendChainKeyBase64 = ?, sendCounter = ?, lastEvolutionTimestamp = ? WHERE contactId = ?"
    performSuspending(__db, false, true) { it.executeChainUpdate(_sql, newSendChainKey, newSendCounter, timestamp, contactId) }
  }

  public override suspend fun updateReceiveChainKey(
    contactId: Long,
    newReceiveChainKey: String,
    newReceiveCounter: Long,
    timestamp: Long,
  ) {
    // Mirror of the send update for the receive columns. Both share lastEvolutionTimestamp, so
    // that column records whichever direction moved last.
    val _sql: String =
        "UPDATE contact_key_chains SET receiveChainKeyBase64 = ?, receiveCounter = ?, lastEvolutionTimestamp = ? WHERE contactId = ?"
    performSuspending(__db, false, true) { it.executeChainUpdate(_sql, newReceiveChainKey, newReceiveCounter, timestamp, contactId) }
  }

  /**
   * The binding order must match the placeholders of both UPDATE strings: key, counter and
   * timestamp, then contactId for the WHERE clause. use closes the statement even if step throws.
   */
  private fun SQLiteConnection.executeChainUpdate(_sql: String, key: String, counter: Long, timestamp: Long, contactId: Long) {
    prepare(_sql).use { _stmt ->
      _stmt.bindText(1, key)
      _stmt.bindLong(2, counter)
      _stmt.bindLong(3, timestamp)
      _stmt.bindLong(4, contactId)
      _stmt.step()
    }
  }

  private fun SQLiteConnection.queryKeyChain(_sql: String, contactId: Long): ContactKeyChain? {
    val _stmt: SQLiteStatement = prepare(_sql)
    try {
      _stmt.bindLong(1, contactId)
      // With no row for this contact the method returns null, and the finally block still closes
      // the statement.
      if (!_stmt.step()) {
        return null
      }
      // Arguments are positional, so their order must follow the ContactKeyChain constructor.
      // Columns are found by name, and a missing column throws instead of reading the wrong one.
      return ContactKeyChain(
        _stmt.getLong(getColumnIndexOrThrow(_stmt, "id")),
        _stmt.getLong(getColumnIndexOrThrow(_stmt, "contactId")),
        _stmt.getText(getColumnIndexOrThrow(_stmt, "rootKeyBase64")),
        _stmt.getText(getColumnIndexOrThrow(_stmt, "sendChainKeyBase64")),
        _stmt.getText(getColumnIndexOrThrow(_stmt, "receiveChainKeyBase64")),
        _stmt.getLong(getColumnIndexOrThrow(_stmt, "sendCounter")),
        _stmt.getLong(getColumnIndexOrThrow(_stmt, "receiveCounter")),
        _stmt.getLong(getColumnIndexOrThrow(_stmt, "createdTimestamp")),
        _stmt.getLong(getColumnIndexOrThrow(_stmt, "lastEvolutionTimestamp")))
    } finally {
      _stmt.close()
    }
  }
}
