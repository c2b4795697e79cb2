/*
 * Stores and reads Wallet rows in the `wallets` table of a RoomDatabase on behalf of WalletDao.
 * The init block builds three Room entity adapters once, and every insert, delete and update of a
 * whole Wallet goes through them. The remaining methods each prepare their own SQL statement, bind
 * arguments by 1-based position, step through the result, and close the statement in a finally
 * block. Rows become Wallet objects by looking up each column's position by name and then reading
 * the fields in constructor order. isMainWallet is written as the integer 1 or 0, and any non-zero
 * value reads back as true. Reads call performSuspending with (true, false) and writes call it
 * with (false, true).
 */
package com.veldato.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import changes.getChangeCount
import columns.getColumnIndex
import com.veldato.database.entities.Wallet
import sqlite.SqlStatement
import transactions.performSuspending

/**
 * Holds the database it was built with and reuses the same three adapter instances for the whole
 * life of the object.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class WalletDao_Impl public constructor(
  private val __db: RoomDatabase,
) : WalletDao {
  /**
   * Built once in init and shared by every insertWallet call; the same holds for the two adapters
   * below.
   */
  private val __insertAdapterOfWallet: EntityInsertAdapter<Wallet>
  private val __deleteAdapterOfWallet: EntityDeleteOrUpdateAdapter<Wallet>
  private val __updateAdapterOfWallet: EntityDeleteOrUpdateAdapter<Wallet>
  init {
    this.__insertAdapterOfWallet = object : EntityInsertAdapter<Wallet>() {
      // The six placeholders follow the column list, so bind must fill indices 1 to 6 in this same
      // order. OR ABORT makes SQLite stop the statement on any constraint conflict instead of
      // replacing the existing row.
      protected override fun createQuery(): String = """
        |INSERT OR ABORT INTO `wallets` (`walletId`,`name`,`solanaAddress`,`isMainWallet`,`createdAt`,`lastUsedAt`) VALUES (?,?,?,?,?,?)
        """.trimMargin()


      protected override fun bind(statement: SqlStatement, entity: Wallet) {
        statement.bindText(1, entity.walletId)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.solanaAddress)
        // The Boolean is stored as an integer, 1 or 0, which is the form the read paths below
        // expect when they test for non-zero.
        val _tmp=if (entity.isMainWallet) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        statement.bindLong(5, entity.createdAt)
        statement.bindLong(6, entity.lastUsedAt)
      }
    }
    this.__deleteAdapterOfWallet = object : EntityDeleteOrUpdateAdapter<Wallet>() {
      // Only walletId is matched, so the other fields of the Wallet passed in play no part in
      // which row is removed.
      protected override fun createQuery(): String = "DELETE FROM `wallets` WHERE `walletId` = ?"

      protected override fun bind(statement: SqlStatement, entity: Wallet) {
        statement.bindText(1, entity.walletId)
      }
    }
    this.__updateAdapterOfWallet = object : EntityDeleteOrUpdateAdapter<Wallet>() {
      // The seventh placeholder is the WHERE key, which is why the update binds seven values
      // although the table has six columns.
      protected override fun createQuery(): String = """
        |UPDATE OR ABORT `wallets` SET `walletId` = ?,`name` = ?,`solanaAddress` = ?,`isMainWallet` = ?,`createdAt` = ?,`lastUsedAt` = ? WHERE `walletId` = ?
        """.trimMargin()


      protected override fun bind(statement: SqlStatement, entity: Wallet) {
        statement.bindText(1, entity.walletId)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.solanaAddress)
        val _tmp=if (entity.isMainWallet) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        statement.bindLong(5, entity.createdAt)
        statement.bindLong(6, entity.lastUsedAt)
        // The row is found by the entity's own walletId, so a Wallet with walletId "a" rewrites
        // the row whose key is "a". If no row has that key, nothing changes.
        statement.bindText(7, entity.walletId)
      }
    }
  }

  /**
   * Because the insert uses OR ABORT, a constraint conflict makes this call fail rather than
   * overwrite a stored wallet.
   */
  public override suspend fun insertWallet(wallet: Wallet): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfWallet.insert(_connection, wallet)
  }

  public override suspend fun deleteWallet(wallet: Wallet): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfWallet.handle(_connection, wallet)
  }

  public override suspend fun updateWallet(wallet: Wallet): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfWallet.handle(_connection, wallet)
  }

  /**
   * LIMIT 1 with no ORDER BY means that if several rows have isMainWallet = 1, only one comes
   * back, and the query does not fix which one.
   */
  public override suspend fun getMainWallet(): Wallet? {
    val _sql: String = "SELECT * FROM wallets WHERE isMainWallet = 1 LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SqlStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfWalletId: Int = getColumnIndex(_stmt, "walletId")
        val _columnIndexOfName: Int = getColumnIndex(_stmt, "name")
        val _columnIndexOfSolanaAddress: Int = getColumnIndex(_stmt, "solanaAddress")
        val _columnIndexOfIsMainWallet: Int = getColumnIndex(_stmt, "isMainWallet")
        val _columnIndexOfCreatedAt: Int = getColumnIndex(_stmt, "createdAt")
        val _columnIndexOfLastUsedAt: Int = getColumnIndex(_stmt, "lastUsedAt")
        val _result: Wallet?
        if (_stmt.step()) {
          val _tmpWalletId: String
          _tmpWalletId = _stmt.getText(_columnIndexOfWalletId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpSolanaAddress: String
          _tmpSolanaAddress = _stmt.getText(_columnIndexOfSolanaAddress)
          val _tmpIsMainWallet: Boolean
          val _tmp: Int
          // The stored integer is turned back into a Boolean by testing for non-zero, so 1 gives
          // true and 0 gives false.
          _tmp = _stmt.getLong(_columnIndexOfIsMainWallet).toInt()
          _tmpIsMainWallet = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpLastUsedAt: Long
          _tmpLastUsedAt = _stmt.getLong(_columnIndexOfLastUsedAt)
          _result = Wallet(_tmpWalletId,_tmpName,_tmpSolanaAddress,_tmpIsMainWallet,_tmpCreatedAt,_tmpLastUsedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        // Closing in finally releases the statement even when reading a column or building the
        // Wallet throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun getAllWallets(): List<Wallet> {
    // Newest use comes first: wallets with lastUsedAt 300, 100 and 200 are returned as 300, 200,
    // 100. An empty table gives an empty list.
    val _sql: String = "SELECT * FROM wallets ORDER BY lastUsedAt DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SqlStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfWalletId: Int = getColumnIndex(_stmt, "walletId")
        val _columnIndexOfName: Int = getColumnIndex(_stmt, "name")
        val _columnIndexOfSolanaAddress: Int = getColumnIndex(_stmt, "solanaAddress")
        val _columnIndexOfIsMainWallet: Int = getColumnIndex(_stmt, "isMainWallet")
        val _columnIndexOfCreatedAt: Int = getColumnIndex(_stmt, "createdAt")
        val _columnIndexOfLastUsedAt: Int = getColumnIndex(_stmt, "lastUsedAt")
        val _result: MutableList<Wallet> = mutableListOf()
        // Each step yields one row, and the loop ends as soon as step returns false.
        while (_stmt.step()) {
          val _item: Wallet
          val _tmpWalletId: String
          _tmpWalletId = _stmt.getText(_columnIndexOfWalletId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpSolanaAddress: String
          _tmpSolanaAddress = _stmt.getText(_columnIndexOfSolanaAddress)
          val _tmpIsMainWallet: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsMainWallet).toInt()
          _tmpIsMainWallet = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpLastUsedAt: Long
          _tmpLastUsedAt = _stmt.getLong(_columnIndexOfLastUsedAt)
          _item = Wallet(_tmpWalletId,_tmpName,_tmpSolanaAddress,_tmpIsMainWallet,_tmpCreatedAt,_tmpLastUsedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getWalletById(walletId: String): Wallet? {
    // No LIMIT is set, but only the first row is read because the code below steps once.
    val _sql: String = "SELECT * FROM wallets WHERE walletId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SqlStatement = _connection.prepare(_sql)
      try {
        // Placeholder indices start at 1, matching the single ? in the SQL.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, walletId)
        val _columnIndexOfWalletId: Int = getColumnIndex(_stmt, "walletId")
        val _columnIndexOfName: Int = getColumnIndex(_stmt, "name")
        val _columnIndexOfSolanaAddress: Int = getColumnIndex(_stmt, "solanaAddress")
        val _columnIndexOfIsMainWallet: Int = getColumnIndex(_stmt, "isMainWallet")
        val _columnIndexOfCreatedAt: Int = getColumnIndex(_stmt, "createdAt")
        val _columnIndexOfLastUsedAt: Int = getColumnIndex(_stmt, "lastUsedAt")
        val _result: Wallet?
        if (_stmt.step()) {
          val _tmpWalletId: String
          _tmpWalletId = _stmt.getText(_columnIndexOfWalletId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpSolanaAddress: String
          _tmpSolanaAddress = _stmt.getText(_columnIndexOfSolanaAddress)
          val _tmpIsMainWallet: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsMainWallet).toInt()
          _tmpIsMainWallet = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpLastUsedAt: Long
          _tmpLastUsedAt = _stmt.getLong(_columnIndexOfLastUsedAt)
          _result = Wallet(_tmpWalletId,_tmpName,_tmpSolanaAddress,_tmpIsMainWallet,_tmpCreatedAt,_tmpLastUsedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getWalletByAddress(address: String): Wallet? {
    // Matches on solanaAddress, and LIMIT 1 keeps just one row if several wallets share an
    // address.
    val _sql: String = "SELECT * FROM wallets WHERE solanaAddress = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SqlStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, address)
        val _columnIndexOfWalletId: Int = getColumnIndex(_stmt, "walletId")
        val _columnIndexOfName: Int = getColumnIndex(_stmt, "name")
        val _columnIndexOfSolanaAddress: Int = getColumnIndex(_stmt, "solanaAddress")
        val _columnIndexOfIsMainWallet: Int = getColumnIndex(_stmt, "isMainWallet")
        val _columnIndexOfCreatedAt: Int = getColumnIndex(_stmt, "createdAt")
        val _columnIndexOfLastUsedAt: Int = getColumnIndex(_stmt, "lastUsedAt")
        val _result: Wallet?
        if (_stmt.step()) {
          val _tmpWalletId: String
          _tmpWalletId = _stmt.getText(_columnIndexOfWalletId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpSolanaAddress: String
          _tmpSolanaAddress = _stmt.getText(_columnIndexOfSolanaAddress)
          val _tmpIsMainWallet: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsMainWallet).toInt()
          _tmpIsMainWallet = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpLastUsedAt: Long
          _tmpLastUsedAt = _stmt.getLong(_columnIndexOfLastUsedAt)
          _result = Wallet(_tmpWalletId,_tmpName,_tmpSolanaAddress,_tmpIsMainWallet,_tmpCreatedAt,_tmpLastUsedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun updateLastUsed(walletId: String, timestamp: Long) {
    val _sql: String = "UPDATE wallets SET lastUsedAt = ? WHERE walletId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SqlStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The timestamp goes to placeholder 1 and the id to placeholder 2, matching their order in
        // the SQL. Swapping them would compare walletId against the timestamp.
        _stmt.bindLong(_argIndex, timestamp)
        _argIndex = 2
        _stmt.bindText(_argIndex, walletId)
        // A walletId with no matching row changes nothing, and this method reports nothing back
        // either way.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getWalletCount(): Int {
    // Counts only wallets that are not the main one: three rows with one main wallet give 2.
    val _sql: String = "SELECT COUNT(*) FROM wallets WHERE isMainWallet = 0"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SqlStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          // COUNT(*) yields a single column, so it is read at position 0.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          // If step yields no row, the count falls back to zero.
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteWalletById(walletId: String): Int {
    // The isMainWallet = 0 condition means a row flagged as the main wallet never matches, so this
    // method cannot remove it.
    val _sql: String = "DELETE FROM wallets WHERE walletId = ? AND isMainWallet = 0"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SqlStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, walletId)
        _stmt.step()
        // Called after step on the same connection, and its value is returned as the method's Int
        // result.
        getChangeCount(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list. Every field here is bound directly with bindText or bindLong, and the
     * Boolean is converted to 1 or 0 by hand.
     */
    public fun getRequiredConverters(): List<Class<*>> = emptyList()
  }
}
