package w5

import androidx.room.RoomDatabase
import androidx.room.util.performBlocking
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection

/**
 * Room's DBUtil under its renamed name (R8 merged other static helpers into it): U is
 * performSuspending, S is performBlocking, n closes a channel.
 */
object d1_2 {
    @JvmStatic
    fun n(channel: Any?) {
        (channel as kotlinx.coroutines.channels.SendChannel<*>).close()
    }

    @JvmStatic
    suspend fun <R> U(db: RoomDatabase, isReadOnly: Boolean, inTransaction: Boolean, block: (SQLiteConnection) -> R): R =
        performSuspending(db, isReadOnly, inTransaction, block)

    @JvmStatic
    fun <R> S(db: RoomDatabase, isReadOnly: Boolean, inTransaction: Boolean, block: (SQLiteConnection) -> R): R =
        performBlocking(db, isReadOnly, inTransaction, block)
}

/** The same DBUtil entry point as a top-level function, as other copies import it. */
suspend fun <R> U(db: RoomDatabase, isReadOnly: Boolean, inTransaction: Boolean, block: (SQLiteConnection) -> R): R =
    performSuspending(db, isReadOnly, inTransaction, block)
