/*
 * Maps short extension names onto androidx.sqlite connection and statement calls and onto Room
 * adapter calls. Code written against the short names thereby runs prepare, the binds, getText,
 * step, insertAndReturnId and handle.
 */
package com.veldato.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

// The decompiled ContactDao_Impl calls SQLite and Room members under their renamed names.

internal fun SQLiteConnection.c(sql: String): SQLiteStatement = prepare(sql)
internal fun SQLiteStatement.b(index: Int, value: Double) = bindDouble(index, value)
internal fun SQLiteStatement.d(index: Int, value: Long) = bindLong(index, value)
internal fun SQLiteStatement.e(index: Int, value: ByteArray) = bindBlob(index, value)
internal fun SQLiteStatement.f(index: Int) = bindNull(index)
internal fun SQLiteStatement.g(index: Int, value: String) = bindText(index, value)
internal fun SQLiteStatement.h(index: Int): String = getText(index)
internal fun SQLiteStatement.i(): Boolean = step()
/**
 * e and c are each declared twice, and the receiver type picks the overload: e binds a blob on a
 * statement but inserts on an adapter.
 */
internal fun <T> EntityInsertAdapter<T>.e(connection: SQLiteConnection, entity: T): Long = insertAndReturnId(connection, entity)
internal fun <T> EntityDeleteOrUpdateAdapter<T>.c(connection: SQLiteConnection, entity: T): Int = handle(connection, entity)
