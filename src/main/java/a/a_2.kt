package a

import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow

/** An R8 grab-bag of outlined library helpers, under its renamed name. */
object a_2 {
    /** Room's getColumnIndexOrThrow. */
    @JvmStatic
    fun p(statement: SQLiteStatement, name: String): Int = getColumnIndexOrThrow(statement, name)

    /** Room's createFlow, outside a transaction. */
    @JvmStatic
    fun <R> j(db: RoomDatabase, tableNames: Array<String>, block: (SQLiteConnection) -> R): Flow<R> =
        createFlow(db, false, tableNames, block)

    /**
     * Kotlin's ResultKt.throwOnFailure: a coroutine resumed with a failure holds Result's failure
     * record, whose exception is thrown.
     */
    @JvmStatic
    fun U(result: Any?) {
        if (result != null && result.javaClass.name == "kotlin.Result\$Failure") throw result.javaClass.getField("exception").get(result) as Throwable
    }
}
