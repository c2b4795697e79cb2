/*
 * Stores and reads Group records in the `groups` table of a Room database, implementing GroupDao.
 * Whole-entity writes go through three statement adapters built once in init. The other methods
 * each prepare their own SQL, bind arguments by position, step the statement and close it in a
 * finally block. Every suspend method runs inside performSuspending, with queries marked read-only
 * and writes run in a transaction. getAllGroupsFlow instead uses createFlow, which re-runs its
 * query whenever `groups` changes. Reads map each row to a Group by column name, turning 0/1
 * integers back into Booleans and SQL NULL into null for the three optional text fields.
 */
package com.veldato.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.veldato.database.entities.Group

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Keeps one RoomDatabase and the three adapters as read-only fields, so each method's result
 * depends only on the table contents when it runs.
 */
@Suppress("ClassName", "RemoveRedundantQualifierName", "UNCHECKED_CAST", "LocalVariableName")
public class GroupDao_Impl(
  __db: RoomDatabase,
) : GroupDao {
  /**
   * Every method passes this database to performSuspending or createFlow, which supply the
   * connection the statements run on.
   */
  private val __db: RoomDatabase

  /**
   * Writes a full Group as a new row; insertGroup uses it to get the new row id back.
   */
  private val __insertAdapterOfGroup: EntityInsertAdapter<Group>

  /**
   * Deletes by groupId alone; deleteGroup uses it and ignores every other field of the passed
   * entity.
   */
  private val __deleteAdapterOfGroup: EntityDeleteOrUpdateAdapter<Group>

  /**
   * Rewrites every column of the row whose groupId matches the entity's; updateGroup uses it.
   */
  private val __updateAdapterOfGroup: EntityDeleteOrUpdateAdapter<Group>
  /**
   * All four fields are assigned here, before any method can run, so the adapters are reused for
   * every call on this instance.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfGroup = object : EntityInsertAdapter<Group>() {
      protected override fun createQuery(): String {
        // The thirteen placeholders are filled by bind below in this exact column order, so adding
        // or reordering a column needs the same change in this SQL and in every bind index. OR
        // ABORT makes a constraint violation abort the statement and raise an error instead of
        // replacing or skipping the row.
        return "INSERT OR ABORT INTO `groups` (`groupId`,`name`,`groupSecretB64`,`groupIcon`,`createdAt`,`lastActivityTimestamp`,`isMuted`,`description`,`memberCount`,`lastMessagePreview`,`isPendingInvite`,`isPinned`,`unreadCount`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"
      }

      // Binds by 1-based position matching the column list above; a mismatch would silently store
      // a value in the wrong column.
      protected override fun bind(statement: SQLiteStatement, entity: Group) {
        statement.bindText(1, entity.groupId)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.groupSecretB64)
        val _tmpGroupIcon: String? = entity.groupIcon
        // The three nullable text fields bind SQL NULL when absent, which is what the isNull
        // checks in the readers turn back into null.
        if (_tmpGroupIcon == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpGroupIcon)
        }
        statement.bindLong(5, entity.createdAt)
        statement.bindLong(6, entity.lastActivityTimestamp)
        // Booleans are stored as 1 for true and 0 for false; the readers treat any nonzero value
        // as true.
        val _tmp: Int = if (entity.isMuted) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        val _tmpDescription: String? = entity.description
        if (_tmpDescription == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpDescription)
        }
        // The Int fields are widened to Long for binding, so every Int value is stored exactly.
        statement.bindLong(9, entity.memberCount.toLong())
        val _tmpLastMessagePreview: String? = entity.lastMessagePreview
        if (_tmpLastMessagePreview == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpLastMessagePreview)
        }
        val _tmp_1: Int = if (entity.isPendingInvite) 1 else 0
        statement.bindLong(11, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.isPinned) 1 else 0
        statement.bindLong(12, _tmp_2.toLong())
        statement.bindLong(13, entity.unreadCount.toLong())
      }
    }
    this.__deleteAdapterOfGroup = object : EntityDeleteOrUpdateAdapter<Group>() {
      // Only the key is used, so a Group with stale or wrong fields still deletes the row whose
      // groupId matches.
      protected override fun createQuery(): String = "DELETE FROM `groups` WHERE `groupId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Group) {
        statement.bindText(1, entity.groupId)
      }
    }
    this.__updateAdapterOfGroup = object : EntityDeleteOrUpdateAdapter<Group>() {
      // Sets groupId too, so the row keeps the same key only because the same value is bound at
      // positions 1 and 14.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `groups` SET `groupId` = ?,`name` = ?,`groupSecretB64` = ?,`groupIcon` = ?,`createdAt` = ?,`lastActivityTimestamp` = ?,`isMuted` = ?,`description` = ?,`memberCount` = ?,`lastMessagePreview` = ?,`isPendingInvite` = ?,`isPinned` = ?,`unreadCount` = ? WHERE `groupId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Group) {
        // Positions 1 to 13 follow the same order as the insert adapter; position 14 feeds the
        // WHERE clause.
        statement.bindText(1, entity.groupId)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.groupSecretB64)
        val _tmpGroupIcon: String? = entity.groupIcon
        if (_tmpGroupIcon == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpGroupIcon)
        }
        statement.bindLong(5, entity.createdAt)
        statement.bindLong(6, entity.lastActivityTimestamp)
        val _tmp: Int = if (entity.isMuted) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        val _tmpDescription: String? = entity.description
        if (_tmpDescription == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpDescription)
        }
        statement.bindLong(9, entity.memberCount.toLong())
        val _tmpLastMessagePreview: String? = entity.lastMessagePreview
        if (_tmpLastMessagePreview == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpLastMessagePreview)
        }
        val _tmp_1: Int = if (entity.isPendingInvite) 1 else 0
        statement.bindLong(11, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.isPinned) 1 else 0
        statement.bindLong(12, _tmp_2.toLong())
        statement.bindLong(13, entity.unreadCount.toLong())
        // The WHERE clause matches on the entity's current groupId. An entity whose id was changed
        // in memory therefore updates a row with the new id, if one exists, and leaves the row
        // with the old id untouched.
        statement.bindText(14, entity.groupId)
      }
    }
  }

  /**
   * Runs as a write (read-only false) inside a transaction and returns the row id SQLite assigns
   * to the inserted row; a constraint failure aborts and is thrown rather than returned.
   */
  public override suspend fun insertGroup(group: Group): Long = performSuspending(__db, false, true) { _connection ->
    return@performSuspending __insertAdapterOfGroup.insertAndReturnId(_connection, group)
  }

  /**
   * The adapter reports how many rows it removed, but that count is dropped, so deleting a group
   * that is not stored completes without error.
   */
  public override suspend fun deleteGroup(group: Group): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfGroup.handle(_connection, group)
    return@performSuspending Unit
  }

  /**
   * As with delete, the affected-row count is dropped; an entity with no matching row changes
   * nothing and raises no error.
   */
  public override suspend fun updateGroup(group: Group): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfGroup.handle(_connection, group)
    return@performSuspending Unit
  }

  /**
   * Returns the first matching row as a Group, or null when no row has this groupId.
   */
  public override suspend fun getGroupById(groupId: String): Group? {
    val _sql: String = "SELECT * FROM groups WHERE groupId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, groupId)
        // Indexes are resolved by name because SELECT * returns columns in table order; a missing
        // column throws here before any row is read.
        val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "groupId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfGroupSecretB64: Int = getColumnIndexOrThrow(_stmt, "groupSecretB64")
        val _columnIndexOfGroupIcon: Int = getColumnIndexOrThrow(_stmt, "groupIcon")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfLastActivityTimestamp: Int = getColumnIndexOrThrow(_stmt,
            "lastActivityTimestamp")
        val _columnIndexOfIsMuted: Int = getColumnIndexOrThrow(_stmt, "isMuted")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfMemberCount: Int = getColumnIndexOrThrow(_stmt, "memberCount")
        val _columnIndexOfLastMessagePreview: Int = getColumnIndexOrThrow(_stmt, "lastMessagePreview")
        val _columnIndexOfIsPendingInvite: Int = getColumnIndexOrThrow(_stmt, "isPendingInvite")
        val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
        val _columnIndexOfUnreadCount: Int = getColumnIndexOrThrow(_stmt, "unreadCount")
        val _result: Group?
        if (_stmt.step()) {
          val _tmpGroupId: String
          _tmpGroupId = _stmt.getText(_columnIndexOfGroupId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpGroupSecretB64: String
          _tmpGroupSecretB64 = _stmt.getText(_columnIndexOfGroupSecretB64)
          val _tmpGroupIcon: String?
          if (_stmt.isNull(_columnIndexOfGroupIcon)) {
            _tmpGroupIcon = null
          } else {
            _tmpGroupIcon = _stmt.getText(_columnIndexOfGroupIcon)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpLastActivityTimestamp: Long
          _tmpLastActivityTimestamp = _stmt.getLong(_columnIndexOfLastActivityTimestamp)
          val _tmpIsMuted: Boolean
          val _tmp: Int
          // Any nonzero stored value reads as true, so 1 and 2 both give isMuted = true and only 0
          // gives false.
          _tmp = _stmt.getLong(_columnIndexOfIsMuted).toInt()
          _tmpIsMuted = _tmp != 0
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpMemberCount: Int
          // toInt keeps only the low 32 bits of the stored Long, so a value within Int range comes
          // back unchanged.
          _tmpMemberCount = _stmt.getLong(_columnIndexOfMemberCount).toInt()
          val _tmpLastMessagePreview: String?
          if (_stmt.isNull(_columnIndexOfLastMessagePreview)) {
            _tmpLastMessagePreview = null
          } else {
            _tmpLastMessagePreview = _stmt.getText(_columnIndexOfLastMessagePreview)
          }
          val _tmpIsPendingInvite: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsPendingInvite).toInt()
          _tmpIsPendingInvite = _tmp_1 != 0
          val _tmpIsPinned: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp_2 != 0
          val _tmpUnreadCount: Int
          _tmpUnreadCount = _stmt.getLong(_columnIndexOfUnreadCount).toInt()
          // Arguments follow the Group constructor's parameter order, which matches the column
          // order bound in the adapters.
          _result = Group(_tmpGroupId,_tmpName,_tmpGroupSecretB64,_tmpGroupIcon,_tmpCreatedAt,_tmpLastActivityTimestamp,_tmpIsMuted,_tmpDescription,_tmpMemberCount,_tmpLastMessagePreview,_tmpIsPendingInvite,_tmpIsPinned,_tmpUnreadCount)
        } else {
          // Reached when step returns false, meaning no row has this groupId.
          _result = null
        }
        return@performSuspending _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or read throws.
        _stmt.close()
      }
    }
  }

  /**
   * Returns a Flow that emits the full list ordered by most recent activity and emits again after
   * each change to `groups`; an empty table emits an empty list.
   */
  public override fun getAllGroupsFlow(): Flow<List<Group>> {
    val _sql: String = "SELECT * FROM groups ORDER BY lastActivityTimestamp DESC"
    // The false argument means the query does not run in a transaction, and the table-name array
    // lists the tables whose changes trigger a re-query.
    return createFlow(__db, false, arrayOf("groups"), { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "groupId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfGroupSecretB64: Int = getColumnIndexOrThrow(_stmt, "groupSecretB64")
        val _columnIndexOfGroupIcon: Int = getColumnIndexOrThrow(_stmt, "groupIcon")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfLastActivityTimestamp: Int = getColumnIndexOrThrow(_stmt,
            "lastActivityTimestamp")
        val _columnIndexOfIsMuted: Int = getColumnIndexOrThrow(_stmt, "isMuted")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfMemberCount: Int = getColumnIndexOrThrow(_stmt, "memberCount")
        val _columnIndexOfLastMessagePreview: Int = getColumnIndexOrThrow(_stmt, "lastMessagePreview")
        val _columnIndexOfIsPendingInvite: Int = getColumnIndexOrThrow(_stmt, "isPendingInvite")
        val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
        val _columnIndexOfUnreadCount: Int = getColumnIndexOrThrow(_stmt, "unreadCount")
        val _result: MutableList<Group> = mutableListOf()
        // Reads rows until step returns false, adding one Group per row in the order the query
        // returns them.
        while (_stmt.step()) {
          val _item: Group
          val _tmpGroupId: String
          _tmpGroupId = _stmt.getText(_columnIndexOfGroupId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpGroupSecretB64: String
          _tmpGroupSecretB64 = _stmt.getText(_columnIndexOfGroupSecretB64)
          val _tmpGroupIcon: String?
          if (_stmt.isNull(_columnIndexOfGroupIcon)) {
            _tmpGroupIcon = null
          } else {
            _tmpGroupIcon = _stmt.getText(_columnIndexOfGroupIcon)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpLastActivityTimestamp: Long
          _tmpLastActivityTimestamp = _stmt.getLong(_columnIndexOfLastActivityTimestamp)
          val _tmpIsMuted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsMuted).toInt()
          _tmpIsMuted = _tmp != 0
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpMemberCount: Int
          _tmpMemberCount = _stmt.getLong(_columnIndexOfMemberCount).toInt()
          val _tmpLastMessagePreview: String?
          if (_stmt.isNull(_columnIndexOfLastMessagePreview)) {
            _tmpLastMessagePreview = null
          } else {
            _tmpLastMessagePreview = _stmt.getText(_columnIndexOfLastMessagePreview)
          }
          val _tmpIsPendingInvite: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsPendingInvite).toInt()
          _tmpIsPendingInvite = _tmp_1 != 0
          val _tmpIsPinned: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp_2 != 0
          val _tmpUnreadCount: Int
          _tmpUnreadCount = _stmt.getLong(_columnIndexOfUnreadCount).toInt()
          _item = Group(_tmpGroupId,_tmpName,_tmpGroupSecretB64,_tmpGroupIcon,_tmpCreatedAt,_tmpLastActivityTimestamp,_tmpIsMuted,_tmpDescription,_tmpMemberCount,_tmpLastMessagePreview,_tmpIsPendingInvite,_tmpIsPinned,_tmpUnreadCount)
          _result.add(_item)
        }
        // As the lambda's last expression, this list is the value emitted by the Flow for this run
        // of the query.
        _result
      } finally {
        _stmt.close()
      }
    })
  }

  /**
   * One-time snapshot with the same SQL and ordering as getAllGroupsFlow, run as a read-only call.
   */
  public override suspend fun getAllGroups(): List<Group> {
    // DESC puts the newest activity first: timestamps 100, 300 and 200 come back as 300, 200, 100.
    // SQL gives no fixed order for equal timestamps.
    val _sql: String = "SELECT * FROM groups ORDER BY lastActivityTimestamp DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "groupId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfGroupSecretB64: Int = getColumnIndexOrThrow(_stmt, "groupSecretB64")
        val _columnIndexOfGroupIcon: Int = getColumnIndexOrThrow(_stmt, "groupIcon")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfLastActivityTimestamp: Int = getColumnIndexOrThrow(_stmt,
            "lastActivityTimestamp")
        val _columnIndexOfIsMuted: Int = getColumnIndexOrThrow(_stmt, "isMuted")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfMemberCount: Int = getColumnIndexOrThrow(_stmt, "memberCount")
        val _columnIndexOfLastMessagePreview: Int = getColumnIndexOrThrow(_stmt, "lastMessagePreview")
        val _columnIndexOfIsPendingInvite: Int = getColumnIndexOrThrow(_stmt, "isPendingInvite")
        val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
        val _columnIndexOfUnreadCount: Int = getColumnIndexOrThrow(_stmt, "unreadCount")
        val _result: MutableList<Group> = mutableListOf()
        while (_stmt.step()) {
          val _item: Group
          val _tmpGroupId: String
          _tmpGroupId = _stmt.getText(_columnIndexOfGroupId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpGroupSecretB64: String
          _tmpGroupSecretB64 = _stmt.getText(_columnIndexOfGroupSecretB64)
          val _tmpGroupIcon: String?
          if (_stmt.isNull(_columnIndexOfGroupIcon)) {
            _tmpGroupIcon = null
          } else {
            _tmpGroupIcon = _stmt.getText(_columnIndexOfGroupIcon)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpLastActivityTimestamp: Long
          _tmpLastActivityTimestamp = _stmt.getLong(_columnIndexOfLastActivityTimestamp)
          val _tmpIsMuted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsMuted).toInt()
          _tmpIsMuted = _tmp != 0
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpMemberCount: Int
          _tmpMemberCount = _stmt.getLong(_columnIndexOfMemberCount).toInt()
          val _tmpLastMessagePreview: String?
          if (_stmt.isNull(_columnIndexOfLastMessagePreview)) {
            _tmpLastMessagePreview = null
          } else {
            _tmpLastMessagePreview = _stmt.getText(_columnIndexOfLastMessagePreview)
          }
          val _tmpIsPendingInvite: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsPendingInvite).toInt()
          _tmpIsPendingInvite = _tmp_1 != 0
          val _tmpIsPinned: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp_2 != 0
          val _tmpUnreadCount: Int
          _tmpUnreadCount = _stmt.getLong(_columnIndexOfUnreadCount).toInt()
          _item = Group(_tmpGroupId,_tmpName,_tmpGroupSecretB64,_tmpGroupIcon,_tmpCreatedAt,_tmpLastActivityTimestamp,_tmpIsMuted,_tmpDescription,_tmpMemberCount,_tmpLastMessagePreview,_tmpIsPendingInvite,_tmpIsPinned,_tmpUnreadCount)
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getPinnedGroups(): List<Group> {
    // Matches isPinned = 1 exactly. The adapters and setPinned only ever write 1 or 0, so every
    // row pinned through this class is found.
    val _sql: String = "SELECT * FROM groups WHERE isPinned = 1 ORDER BY lastActivityTimestamp DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "groupId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfGroupSecretB64: Int = getColumnIndexOrThrow(_stmt, "groupSecretB64")
        val _columnIndexOfGroupIcon: Int = getColumnIndexOrThrow(_stmt, "groupIcon")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfLastActivityTimestamp: Int = getColumnIndexOrThrow(_stmt,
            "lastActivityTimestamp")
        val _columnIndexOfIsMuted: Int = getColumnIndexOrThrow(_stmt, "isMuted")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfMemberCount: Int = getColumnIndexOrThrow(_stmt, "memberCount")
        val _columnIndexOfLastMessagePreview: Int = getColumnIndexOrThrow(_stmt, "lastMessagePreview")
        val _columnIndexOfIsPendingInvite: Int = getColumnIndexOrThrow(_stmt, "isPendingInvite")
        val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
        val _columnIndexOfUnreadCount: Int = getColumnIndexOrThrow(_stmt, "unreadCount")
        val _result: MutableList<Group> = mutableListOf()
        while (_stmt.step()) {
          val _item: Group
          val _tmpGroupId: String
          _tmpGroupId = _stmt.getText(_columnIndexOfGroupId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpGroupSecretB64: String
          _tmpGroupSecretB64 = _stmt.getText(_columnIndexOfGroupSecretB64)
          val _tmpGroupIcon: String?
          if (_stmt.isNull(_columnIndexOfGroupIcon)) {
            _tmpGroupIcon = null
          } else {
            _tmpGroupIcon = _stmt.getText(_columnIndexOfGroupIcon)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpLastActivityTimestamp: Long
          _tmpLastActivityTimestamp = _stmt.getLong(_columnIndexOfLastActivityTimestamp)
          val _tmpIsMuted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsMuted).toInt()
          _tmpIsMuted = _tmp != 0
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpMemberCount: Int
          _tmpMemberCount = _stmt.getLong(_columnIndexOfMemberCount).toInt()
          val _tmpLastMessagePreview: String?
          if (_stmt.isNull(_columnIndexOfLastMessagePreview)) {
            _tmpLastMessagePreview = null
          } else {
            _tmpLastMessagePreview = _stmt.getText(_columnIndexOfLastMessagePreview)
          }
          val _tmpIsPendingInvite: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsPendingInvite).toInt()
          _tmpIsPendingInvite = _tmp_1 != 0
          val _tmpIsPinned: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsPinned).toInt()
          _tmpIsPinned = _tmp_2 != 0
          val _tmpUnreadCount: Int
          _tmpUnreadCount = _stmt.getLong(_columnIndexOfUnreadCount).toInt()
          _item = Group(_tmpGroupId,_tmpName,_tmpGroupSecretB64,_tmpGroupIcon,_tmpCreatedAt,_tmpLastActivityTimestamp,_tmpIsMuted,_tmpDescription,_tmpMemberCount,_tmpLastMessagePreview,_tmpIsPendingInvite,_tmpIsPinned,_tmpUnreadCount)
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes by key without needing a Group object; an unknown groupId deletes nothing and raises
   * no error.
   */
  public override suspend fun deleteGroupById(groupId: String) {
    val _sql: String = "DELETE FROM groups WHERE groupId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, groupId)
        // A DELETE yields no rows, so one step runs it to completion.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row in `groups` in one statement inside a transaction; collectors of
   * getAllGroupsFlow then receive an empty list.
   */
  public override suspend fun deleteAllGroups() {
    val _sql: String = "DELETE FROM groups"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Changes only the name column; the WHERE clause limits it to one groupId, and a missing group
   * changes nothing.
   */
  public override suspend fun updateGroupName(groupId: String, newName: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE groups SET name = ? WHERE groupId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, newName)
      // Placeholders are numbered in the order they appear in the SQL, so the new value binds
      // first and the key second.
      _argIndex = 2
      _stmt.bindText(_argIndex, groupId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Accepts only a non-null icon, so this method can set an icon but not clear it; updateGroup can
   * write NULL through the adapter.
   */
  public override suspend fun updateGroupIcon(groupId: String, icon: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE groups SET groupIcon = ? WHERE groupId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, icon)
      _argIndex = 2
      _stmt.bindText(_argIndex, groupId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Writes the timestamp that orders getAllGroups, getAllGroupsFlow and getPinnedGroups, so
   * raising it moves the group to the top of those lists.
   */
  public override suspend fun updateLastActivity(groupId: String, timestamp: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE groups SET lastActivityTimestamp = ? WHERE groupId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, timestamp)
      _argIndex = 2
      _stmt.bindText(_argIndex, groupId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Stores the given count as is; it is not derived from any other table.
   */
  public override suspend fun updateMemberCount(groupId: String, count: Int): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE groups SET memberCount = ? WHERE groupId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, count.toLong())
      _argIndex = 2
      _stmt.bindText(_argIndex, groupId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Unlike the other single-column updates, this one accepts null and binds SQL NULL, which reads
   * back as a null lastMessagePreview.
   */
  public override suspend fun updateLastMessagePreview(groupId: String, preview: String?): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE groups SET lastMessagePreview = ? WHERE groupId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      if (preview == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, preview)
      }
      _argIndex = 2
      _stmt.bindText(_argIndex, groupId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Stores true as 1 and false as 0, matching how the adapters write isMuted.
   */
  public override suspend fun setMuted(groupId: String, isMuted: Boolean): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE groups SET isMuted = ? WHERE groupId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      val _tmp: Int = if (isMuted) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      _stmt.bindText(_argIndex, groupId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Writes 1 or 0, which is exactly what getPinnedGroups tests for.
   */
  public override suspend fun setPinned(groupId: String, isPinned: Boolean): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE groups SET isPinned = ? WHERE groupId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      val _tmp: Int = if (isPinned) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      _stmt.bindText(_argIndex, groupId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Writes 1 or 0, the values countPendingInvites and countGroupsNeedingAttention match with
   * isPendingInvite = 1.
   */
  public override suspend fun updatePendingInvite(groupId: String, isPending: Boolean) {
    val _sql: String = "UPDATE groups SET isPendingInvite = ? WHERE groupId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmp: Int = if (isPending) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 2
        _stmt.bindText(_argIndex, groupId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The new value is computed inside the UPDATE, so the caller needs no prior read: a stored 4
   * becomes 5.
   */
  public override suspend fun incrementUnreadCount(groupId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE groups SET unreadCount = unreadCount + 1 WHERE groupId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, groupId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * The delta is added with no lower bound, so a negative delta can take the count below zero: 3
   * plus -5 gives -2.
   */
  public override suspend fun addUnreadCount(groupId: String, delta: Int): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE groups SET unreadCount = unreadCount + ? WHERE groupId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, delta.toLong())
      _argIndex = 2
      _stmt.bindText(_argIndex, groupId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Resets the count to zero; a missing groupId changes nothing.
   */
  public override suspend fun clearUnreadCount(groupId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE groups SET unreadCount = 0 WHERE groupId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, groupId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Counts rows whose isPendingInvite is exactly 1.
   */
  public override suspend fun countPendingInvites(): Int {
    val _sql: String = "SELECT COUNT(*) FROM groups WHERE isPendingInvite = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) always yields one row, even on an empty table, so the zero fallback is only a
        // guard.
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
   * EXISTS yields a single 0 or 1, so the answer needs no row mapping.
   */
  public override suspend fun groupExists(groupId: String): Boolean {
    val _sql: String = "SELECT EXISTS(SELECT 1 FROM groups WHERE groupId = ?)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, groupId)
        val _result: Boolean
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          // 1 gives true and 0 gives false.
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
   * Counts all rows in `groups`, with the same single-row read as the other counts.
   */
  public override suspend fun getGroupCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM groups"
    return performSuspending(__db, true, false) { _connection ->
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
   * A group with a pending invite and unread messages is counted once. For example, groups
   * (pending, 0 unread), (not pending, 2 unread) and (pending, 5 unread) give 3, while (not
   * pending, 0 unread) adds nothing.
   */
  public override suspend fun countGroupsNeedingAttention(): Int {
    val _sql: String = "SELECT COUNT(*) FROM groups WHERE isPendingInvite = 1 OR unreadCount > 0"
    return performSuspending(__db, true, false) { _connection ->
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
   * Every Group column maps to text, an integer or a 0/1 flag directly, so no type converters are
   * listed.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
