package com.veldato.database.dao

import androidx.room.RoomDatabase

public class SkippedMessageKeyDao_Impl(
  @Suppress("unused") private val __db: RoomDatabase,
) : SkippedMessageKeyDao
