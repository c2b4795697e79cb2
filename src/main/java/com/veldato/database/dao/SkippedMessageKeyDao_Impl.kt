package com.veldato.database.dao

import androidx.room.RoomDatabase
import com.veldato.database.entities.SkippedMessageKey

public class SkippedMessageKeyDao_Impl(
  @Suppress("unused") private val __db: RoomDatabase,
) : SkippedMessageKeyDao {
  public companion object {
    @JvmStatic
    fun writeSkippedMessageKey(dao: SkippedMessageKeyDao_Impl, entity: SkippedMessageKey, connection: h4.a_2): Any =
        connection.prepare("INSERT OR REPLACE INTO skipped_message_keys (id, contactId, sequence, messageKey, timestamp) VALUES (?, ?, ?, ?, ?)").use {
            it.bindText(1, entity.id)
            it.bindLong(2, entity.contactId)
            it.bindLong(3, entity.sequence)
            it.bindBlob(4, entity.messageKey)
            it.bindLong(5, entity.timestamp)
            it.step()
        }

    @JvmStatic
    fun writeSkippedMessageKeyList(dao: SkippedMessageKeyDao_Impl, entities: List<SkippedMessageKey>, connection: h4.a_2): Any =
        entities.forEach { writeSkippedMessageKey(dao, it, connection) }
  }
}
