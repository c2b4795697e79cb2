package app.logging

import androidx.room.util.getTotalChangedRows
import androidx.sqlite.SQLiteConnection

/** The DAOs' name for the changed-row count. */
object g_2 {
    @JvmStatic
    fun q(connection: SQLiteConnection): Int = getTotalChangedRows(connection)
}
