package com.veldato.database.dao

import androidx.room.RoomDatabase

public class VaultItemDao_Impl(
  @Suppress("unused") private val __db: RoomDatabase,
) : VaultItemDao
