package app.logging

import androidx.sqlite.SQLiteConnection

/** The DAOs' name for MiscUtils.getChangeCount: the rows the last statement changed. */
object g_2 {
    @JvmStatic
    fun q(connection: SQLiteConnection): Int = MiscUtils.getChangeCount(db.ByteResult(connection))
}
