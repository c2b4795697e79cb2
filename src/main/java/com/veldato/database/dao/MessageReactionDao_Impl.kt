/*
 * Stores emoji reactions per contact conversation on Room, with one insert adapter built in init
 * and two read queries prepared per call. A write replaces any earlier row by the same reactor on
 * the same message, and a removal stays on that row as a flag. The aggregate read therefore
 * filters flagged rows out, while the single-row read returns them as stored. The aggregate also
 * marks which emoji groups include the caller's own key.
 */
package com.veldato.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.veldato.database.entities.MessageReaction

/**
 * Implements MessageReactionDao over the message_reactions table, which holds at most one row per
 * (contactId, targetMessageId, reactorPubKey).
 */
public class MessageReactionDao_Impl(
  __db: RoomDatabase,
) : MessageReactionDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfMessageReaction: EntityInsertAdapter<MessageReaction>

  init {
    this.__db = __db
    this.__insertAdapterOfMessageReaction = object : EntityInsertAdapter<MessageReaction>() {
      // OR REPLACE: a new reaction by the same reactor to the same message takes the old row's
      // place through the unique index.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `message_reactions` (`id`,`contactId`,`targetMessageId`,`reactorPubKey`,`emoji`,`isRemoved`,`createdAt`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

      // Positions follow the column list, with isRemoved stored as 1 or 0. REPLACE deletes the
      // conflicting row before inserting, so a reaction passed with id 0 gets a fresh row id
      // rather than the old one.
      protected override fun bind(statement: SQLiteStatement, entity: MessageReaction) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.contactId)
        statement.bindText(3, entity.targetMessageId)
        statement.bindText(4, entity.reactorPubKey)
        statement.bindText(5, entity.emoji)
        statement.bindLong(6, if (entity.isRemoved) 1L else 0L)
        statement.bindLong(7, entity.createdAt)
        statement.bindLong(8, entity.updatedAt)
      }
    }
  }

  /**
   * Removed reactions are left out; a message's emojis come back grouped, with their counts.
   */
  public override suspend fun getAggregatesForContact(contactId: Long, myPubKey: String): List<ReactionAggregateResult> {
    // reactorPubKey = ? yields 1 or 0 per row, so MAX is 1 when any row in the group is the
    // caller's. Example: reactors A, B and the caller all using one emoji on one message give
    // count 3 and reactedByMe 1. Groups come out in order of their earliest reaction.
    val _sql: String =
        "SELECT targetMessageId, emoji, COUNT(*) AS count, MAX(reactorPubKey = ?) AS reactedByMe FROM message_reactions WHERE contactId = ? AND isRemoved = 0 GROUP BY targetMessageId, emoji ORDER BY MIN(createdAt)"
    return performSuspending(__db, true, false) { it.queryAggregates(_sql, myPubKey, contactId) }
  }

  public override suspend fun getMyReaction(contactId: Long, targetMessageId: String, myPubKey: String): MessageReaction? {
    // There is no isRemoved filter here, so a withdrawn reaction still comes back, with isRemoved
    // set.
    val _sql: String =
        "SELECT * FROM message_reactions WHERE contactId = ? AND targetMessageId = ? AND reactorPubKey = ? LIMIT 1"
    return performSuspending(__db, true, false) { it.queryMyReaction(_sql, contactId, targetMessageId, myPubKey) }
  }

  public override suspend fun upsert(reaction: MessageReaction) {
    // Uses insert rather than insertAndReturnId, so the caller never receives the row id.
    performSuspending(__db, false, true) { __insertAdapterOfMessageReaction.insert(it, reaction) }
  }

  private fun SQLiteConnection.queryAggregates(_sql: String, myPubKey: String, contactId: Long): List<ReactionAggregateResult> {
    val _stmt: SQLiteStatement = prepare(_sql)
    try {
      // myPubKey is parameter 1 because its placeholder in the SELECT list comes before contactId
      // in the WHERE clause.
      _stmt.bindText(1, myPubKey)
      _stmt.bindLong(2, contactId)
      val _result: MutableList<ReactionAggregateResult> = mutableListOf()
      while (_stmt.step()) {
        // Columns are read by position to match the fixed SELECT list: message id, emoji, count,
        // then the 0/1 flag turned into a Boolean.
        _result.add(ReactionAggregateResult(_stmt.getText(0), _stmt.getText(1), _stmt.getLong(2).toInt(), _stmt.getLong(3) != 0L))
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  private fun SQLiteConnection.queryMyReaction(_sql: String, contactId: Long, targetMessageId: String, myPubKey: String): MessageReaction? {
    val _stmt: SQLiteStatement = prepare(_sql)
    try {
      _stmt.bindLong(1, contactId)
      _stmt.bindText(2, targetMessageId)
      _stmt.bindText(3, myPubKey)
      // If that key has no reaction, the method returns null, and finally still closes the
      // statement.
      if (!_stmt.step()) {
        return null
      }
      return MessageReaction(
        _stmt.getLong(getColumnIndexOrThrow(_stmt, "id")),
        _stmt.getLong(getColumnIndexOrThrow(_stmt, "contactId")),
        _stmt.getText(getColumnIndexOrThrow(_stmt, "targetMessageId")),
        _stmt.getText(getColumnIndexOrThrow(_stmt, "reactorPubKey")),
        _stmt.getText(getColumnIndexOrThrow(_stmt, "emoji")),
        _stmt.getLong(getColumnIndexOrThrow(_stmt, "isRemoved")) != 0L,
        _stmt.getLong(getColumnIndexOrThrow(_stmt, "createdAt")),
        _stmt.getLong(getColumnIndexOrThrow(_stmt, "updatedAt")))
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    @JvmStatic
    fun writeMessageReaction(dao: MessageReactionDao_Impl, entity: MessageReaction, connection: h4.a_2): Any =
        dao.__insertAdapterOfMessageReaction.insert(connection, entity)
  }
}
