package com.veldato.database.dao

import androidx.room.RoomDatabase

public class UsedSignatureDao_Impl(
  @Suppress("unused") private val __db: RoomDatabase,
) : UsedSignatureDao
