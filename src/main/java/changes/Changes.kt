package changes

import androidx.sqlite.SQLiteConnection

/** The rows changed by the last statement, under its renamed package. */
fun getChangeCount(connection: SQLiteConnection): Int = app.logging.g_2.q(connection)
