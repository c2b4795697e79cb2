/*
 * Maps rows of the group_peers table to GroupPeer objects and back, as Room's implementation of
 * GroupPeerDao. Every method runs its SQL through performSuspending on the database passed in.
 * Writes run with read-only false and in a transaction, and reads run read-only without one. The
 * two upsert methods and the companion helpers all go through one shared insert adapter. The query
 * methods bind their arguments, look up column indexes by name, and then step through the rows to
 * build GroupPeer values.
 */
package com.veldato.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.veldato.database.entities.GroupPeer
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST")
public class GroupPeerDao_Impl(
  __db: RoomDatabase,
) : GroupPeerDao {
  /**
   * Every query and write runs against this database; init sets it from the constructor parameter
   * of the same name.
   */
  private val __db: RoomDatabase

  /**
   * Built once per DAO and reused by upsertPeer, upsertPeers and the companion write helpers, so
   * the insert SQL and the binding order live only here.
   */
  private val __insertAdapterOfGroupPeer: EntityInsertAdapter<GroupPeer> = object : EntityInsertAdapter<GroupPeer>() {
    // With OR REPLACE, a row that clashes on any uniqueness constraint is deleted and the new one
    // written. nullif(?, 0) sends NULL instead of an id of 0, leaving the key to the database,
    // while any other id is written as given.
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `group_peers` (`id`,`groupId`,`pubkeyHex`,`x25519PubkeyHex`,`messagingOnion`,`displayName`,`addedAt`,`profilePictureBase64`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

    // Placeholders are 1-based and follow the column list in createQuery, so a change to that list
    // must move these indexes with it.
    protected override fun bind(statement: SQLiteStatement, entity: GroupPeer) {
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.groupId)
      statement.bindText(3, entity.pubkeyHex)
      statement.bindText(4, entity.x25519PubkeyHex)
      statement.bindText(5, entity.messagingOnion)
      statement.bindText(6, entity.displayName)
      statement.bindLong(7, entity.addedAt)
      // profilePictureBase64 is the only nullable field, so a null photo is stored as SQL NULL
      // rather than as text.
      entity.profilePictureBase64?.let { _tmpProfilePictureBase64 ->
        statement.bindText(8, _tmpProfilePictureBase64)
      } ?: statement.bindNull(8)
    }
  }

  init {
    this.__db = __db
  }

  /**
   * Runs as a write in a transaction. With REPLACE, calling it twice for the same key leaves one
   * row holding the second call's values.
   */
  public override suspend fun upsertPeer(peer: GroupPeer): Unit = androidx.room.util.performSuspending(__db, false, true) { _connection: SQLiteConnection ->
    __insertAdapterOfGroupPeer.insert(_connection, peer)
  }

  /**
   * The whole list is inserted inside one transaction, so an exception part way through propagates
   * instead of returning; an empty list writes nothing.
   */
  public override suspend fun upsertPeers(peers: List<GroupPeer>): Unit = androidx.room.util.performSuspending(__db, false, true) { _connection: SQLiteConnection ->
    __insertAdapterOfGroupPeer.insert(_connection, peers)
  }

  /**
   * Returns every peer stored under groupId, in no set order since the query has no ORDER BY; an
   * unknown group gives an empty list, not null.
   */
  public override suspend fun getPeersForGroup(groupId: String): List<GroupPeer> = androidx.room.util.performSuspending(__db, true, false) { _connection: SQLiteConnection ->
    val _sql: String = "SELECT * FROM group_peers WHERE groupId = ?"
    return@performSuspending _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, groupId)
      // Indexes are looked up by name once, before stepping, because SELECT * gives no fixed
      // position; a missing column throws here rather than yielding wrong data.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "groupId")
      val _columnIndexOfPubkeyHex: Int = getColumnIndexOrThrow(_stmt, "pubkeyHex")
      val _columnIndexOfX25519PubkeyHex: Int = getColumnIndexOrThrow(_stmt, "x25519PubkeyHex")
      val _columnIndexOfMessagingOnion: Int = getColumnIndexOrThrow(_stmt, "messagingOnion")
      val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "displayName")
      val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
      val _columnIndexOfProfilePictureBase64: Int = getColumnIndexOrThrow(_stmt, "profilePictureBase64")
      val _result: MutableList<GroupPeer> = mutableListOf()
      // Each step() that returns true is one row; the loop ends when step() returns false.
      while (_stmt.step()) {
        val _item: GroupPeer
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpGroupId: String
        _tmpGroupId = _stmt.getText(_columnIndexOfGroupId)
        val _tmpPubkeyHex: String
        _tmpPubkeyHex = _stmt.getText(_columnIndexOfPubkeyHex)
        val _tmpX25519PubkeyHex: String
        _tmpX25519PubkeyHex = _stmt.getText(_columnIndexOfX25519PubkeyHex)
        val _tmpMessagingOnion: String
        _tmpMessagingOnion = _stmt.getText(_columnIndexOfMessagingOnion)
        val _tmpDisplayName: String
        _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
        val _tmpAddedAt: Long
        _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
        // Only this column is checked with isNull; the other text columns are read directly, as
        // GroupPeer declares them non-null.
        val _tmpProfilePictureBase64: String?
        if (_stmt.isNull(_columnIndexOfProfilePictureBase64)) {
          _tmpProfilePictureBase64 = null
        } else {
          _tmpProfilePictureBase64 = _stmt.getText(_columnIndexOfProfilePictureBase64)
        }
        _item = GroupPeer(_tmpId,_tmpGroupId,_tmpPubkeyHex,_tmpX25519PubkeyHex,_tmpMessagingOnion,_tmpDisplayName,_tmpAddedAt,_tmpProfilePictureBase64)
        _result.add(_item)
      }
      _result
    }
  }

  /**
   * Removes all peers of the group in one statement; a group with no rows is not an error, and the
   * number of deleted rows is not reported.
   */
  public override suspend fun deletePeersForGroup(groupId: String): Unit = androidx.room.util.performSuspending(__db, false, true) { _connection: SQLiteConnection ->
    val _sql: String = "DELETE FROM group_peers WHERE groupId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, groupId)
      // A single step() runs the DELETE; no rows come back to read.
      _stmt.step()
    }
  }

  /**
   * DISTINCT makes each group appear once, even when several rows in it share this messagingOnion
   * value.
   */
  public override suspend fun getGroupIdsForPeer(onionAddress: String): List<String> = androidx.room.util.performSuspending(__db, true, false) { _connection: SQLiteConnection ->
    val _sql: String = "SELECT DISTINCT groupId FROM group_peers WHERE messagingOnion = ?"
    return@performSuspending _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, onionAddress)
      val _result: MutableList<String> = mutableListOf()
      while (_stmt.step()) {
        val _item: String
        // Index 0 is safe because the query selects just the groupId column.
        _item = _stmt.getText(0)
        _result.add(_item)
      }
      _result
    }
  }

  /**
   * Removes only the row matching both groupId and pubkeyHex, so the same key in other groups
   * stays.
   */
  public override suspend fun deletePeer(groupId: String, pubkeyHex: String): Unit = androidx.room.util.performSuspending(__db, false, true) { _connection: SQLiteConnection ->
    val _sql: String = "DELETE FROM group_peers WHERE groupId = ? AND pubkeyHex = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, groupId)
      _argIndex = 2
      _stmt.bindText(_argIndex, pubkeyHex)
      _stmt.step()
    }
  }

  /**
   * A null photoBase64 clears the stored picture; if no row matches both keys, nothing changes and
   * no error is raised.
   */
  public override suspend fun updateProfilePhoto(
    groupId: String,
    pubkeyHex: String,
    photoBase64: String?,
  ): Unit = androidx.room.util.performSuspending(__db, false, true) { _connection: SQLiteConnection ->
    val _sql: String = "UPDATE group_peers SET profilePictureBase64 = ? WHERE groupId = ? AND pubkeyHex = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // Null needs bindNull, since bindText takes a non-null String.
      if (photoBase64 == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, photoBase64)
      }
      _argIndex = 2
      _stmt.bindText(_argIndex, groupId)
      _argIndex = 3
      _stmt.bindText(_argIndex, pubkeyHex)
      _stmt.step()
    }
  }

  /**
   * LIMIT 1 with no ORDER BY means that if several rows match, which one comes back is not fixed.
   * No match returns null.
   */
  public override suspend fun getByGroupAndPubkey(groupId: String, pubkeyHex: String): GroupPeer? = androidx.room.util.performSuspending(__db, true, false) { _connection: SQLiteConnection ->
    val _sql: String = "SELECT * FROM group_peers WHERE groupId = ? AND pubkeyHex = ? LIMIT 1"
    return@performSuspending _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, groupId)
      _argIndex = 2
      _stmt.bindText(_argIndex, pubkeyHex)
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "groupId")
      val _columnIndexOfPubkeyHex: Int = getColumnIndexOrThrow(_stmt, "pubkeyHex")
      val _columnIndexOfX25519PubkeyHex: Int = getColumnIndexOrThrow(_stmt, "x25519PubkeyHex")
      val _columnIndexOfMessagingOnion: Int = getColumnIndexOrThrow(_stmt, "messagingOnion")
      val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "displayName")
      val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
      val _columnIndexOfProfilePictureBase64: Int = getColumnIndexOrThrow(_stmt, "profilePictureBase64")
      // Set in both branches, so the result is either a fully read row or null, never partly
      // filled.
      val _result: GroupPeer?
      if (_stmt.step()) {
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpGroupId: String
        _tmpGroupId = _stmt.getText(_columnIndexOfGroupId)
        val _tmpPubkeyHex: String
        _tmpPubkeyHex = _stmt.getText(_columnIndexOfPubkeyHex)
        val _tmpX25519PubkeyHex: String
        _tmpX25519PubkeyHex = _stmt.getText(_columnIndexOfX25519PubkeyHex)
        val _tmpMessagingOnion: String
        _tmpMessagingOnion = _stmt.getText(_columnIndexOfMessagingOnion)
        val _tmpDisplayName: String
        _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
        val _tmpAddedAt: Long
        _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
        val _tmpProfilePictureBase64: String?
        if (_stmt.isNull(_columnIndexOfProfilePictureBase64)) {
          _tmpProfilePictureBase64 = null
        } else {
          _tmpProfilePictureBase64 = _stmt.getText(_columnIndexOfProfilePictureBase64)
        }
        _result = GroupPeer(_tmpId,_tmpGroupId,_tmpPubkeyHex,_tmpX25519PubkeyHex,_tmpMessagingOnion,_tmpDisplayName,_tmpAddedAt,_tmpProfilePictureBase64)
      } else {
        _result = null
      }
      _result
    }
  }

  /**
   * Same lookup as getByGroupAndPubkey but keyed on x25519PubkeyHex. For example, ("g1", "ab")
   * returns the first row where groupId = 'g1' and x25519PubkeyHex = 'ab', or null if there is
   * none.
   */
  public override suspend fun getByGroupAndX25519(groupId: String, x25519Hex: String): GroupPeer? = androidx.room.util.performSuspending(__db, true, false) { _connection: SQLiteConnection ->
    val _sql: String = "SELECT * FROM group_peers WHERE groupId = ? AND x25519PubkeyHex = ? LIMIT 1"
    return@performSuspending _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, groupId)
      _argIndex = 2
      _stmt.bindText(_argIndex, x25519Hex)
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "groupId")
      val _columnIndexOfPubkeyHex: Int = getColumnIndexOrThrow(_stmt, "pubkeyHex")
      val _columnIndexOfX25519PubkeyHex: Int = getColumnIndexOrThrow(_stmt, "x25519PubkeyHex")
      val _columnIndexOfMessagingOnion: Int = getColumnIndexOrThrow(_stmt, "messagingOnion")
      val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "displayName")
      val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
      val _columnIndexOfProfilePictureBase64: Int = getColumnIndexOrThrow(_stmt, "profilePictureBase64")
      // Column indexes are again resolved by name, because SELECT * fixes no column order here
      // either.
      val _result: GroupPeer?
      if (_stmt.step()) {
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpGroupId: String
        _tmpGroupId = _stmt.getText(_columnIndexOfGroupId)
        val _tmpPubkeyHex: String
        _tmpPubkeyHex = _stmt.getText(_columnIndexOfPubkeyHex)
        val _tmpX25519PubkeyHex: String
        _tmpX25519PubkeyHex = _stmt.getText(_columnIndexOfX25519PubkeyHex)
        val _tmpMessagingOnion: String
        _tmpMessagingOnion = _stmt.getText(_columnIndexOfMessagingOnion)
        val _tmpDisplayName: String
        _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
        val _tmpAddedAt: Long
        _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
        val _tmpProfilePictureBase64: String?
        if (_stmt.isNull(_columnIndexOfProfilePictureBase64)) {
          _tmpProfilePictureBase64 = null
        } else {
          _tmpProfilePictureBase64 = _stmt.getText(_columnIndexOfProfilePictureBase64)
        }
        _result = GroupPeer(_tmpId,_tmpGroupId,_tmpPubkeyHex,_tmpX25519PubkeyHex,_tmpMessagingOnion,_tmpDisplayName,_tmpAddedAt,_tmpProfilePictureBase64)
      } else {
        _result = null
      }
      _result
    }
  }

  /**
   * The helpers here reach the private insert adapter of a given DAO instance, so callers outside
   * the class share the same INSERT OR REPLACE SQL and binding.
   */
  public companion object {
    /**
     * Writes one entity through the adapter of the given dao and returns whatever insert gives
     * back.
     */
    @JvmStatic
    fun writeGroupPeer(dao: GroupPeerDao_Impl, entity: GroupPeer, connection: h4.a_2): Any =
        dao.__insertAdapterOfGroupPeer.insert(connection, entity)

    /**
     * List form of writeGroupPeer; each entity goes through the same adapter and REPLACE rules.
     */
    @JvmStatic
    fun writeGroupPeerList(dao: GroupPeerDao_Impl, entities: List<GroupPeer>, connection: h4.a_2): Any =
        dao.__insertAdapterOfGroupPeer.insert(connection, entities)

    /**
     * Empty because every GroupPeer field is a Long or a String, which bind and read directly
     * without a type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
