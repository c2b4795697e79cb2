package com.veldato.database.dao

import androidx.room.RoomDatabase
import com.veldato.database.entities.VaultItem

public class VaultItemDao_Impl(
  @Suppress("unused") private val __db: RoomDatabase,
) : VaultItemDao {
  public companion object {
    @JvmStatic
    fun writeVaultItem(dao: VaultItemDao_Impl, entity: VaultItem, connection: h4.a_2): Any =
        connection.prepare("INSERT OR REPLACE INTO vault_items (id, type, data, fileName, duration, senderName, sourceTimestamp, createdAtMs) VALUES (?, ?, ?, ?, ?, ?, ?, ?)").use {
            it.bindText(1, entity.id)
            it.bindText(2, entity.type)
            if (entity.data == null) it.bindNull(3) else it.bindText(3, entity.data)
            if (entity.fileName == null) it.bindNull(4) else it.bindText(4, entity.fileName)
            if (entity.duration == null) it.bindNull(5) else it.bindDouble(5, entity.duration)
            if (entity.senderName == null) it.bindNull(6) else it.bindText(6, entity.senderName)
            if (entity.sourceTimestamp == null) it.bindNull(7) else it.bindLong(7, entity.sourceTimestamp)
            it.bindLong(8, entity.createdAtMs)
            it.step()
        }
  }
}
