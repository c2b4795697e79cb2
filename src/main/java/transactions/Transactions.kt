package transactions

import androidx.room.RoomDatabase
import androidx.sqlite.SQLiteConnection

/** Room's performSuspending under its renamed package. */
suspend fun <R> performSuspending(db: RoomDatabase, isReadOnly: Boolean, inTransaction: Boolean, block: (SQLiteConnection) -> R): R =
    androidx.room.util.performSuspending(db, isReadOnly, inTransaction, block)
