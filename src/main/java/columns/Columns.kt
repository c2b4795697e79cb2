package columns

import androidx.sqlite.SQLiteStatement

/** Room's getColumnIndexOrThrow under its renamed package. */
fun getColumnIndex(statement: SQLiteStatement, name: String): Int =
    androidx.room.util.getColumnIndexOrThrow(statement, name)
