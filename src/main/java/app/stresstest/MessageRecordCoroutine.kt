/*
 * Wraps one sent message so the engine's trackMessageStatus can follow its status in the database
 * under its correlation tag.
 */
package app.stresstest

import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Message

internal class MessageRecordCoroutine(
    private val engine: StressEngine,
    private val database: VeldaToDatabase,
    private val message: Message,
    private val tag: String
) {
    suspend fun run() {
        engine.trackMessageStatus(database, message.id, tag)
    }
}
