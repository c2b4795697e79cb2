/*
 * Sends one stress message to a contact picked in rotation from a list. It records the attempt in
 * the engine's stats, then records either a failure event or launches a job that tracks the
 * message's status. The shared sequence counter keeps tags unique across concurrent senders.
 */
package app.stresstest

import android.util.Log
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Contact
import com.veldato.services.MessageService
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class StressContactSendCoroutine(
    private val contactCount: Int,
    private val contacts: List<Contact>,
    private val sequenceCounter: AtomicInteger,
    private val config: StressRunId,
    private val engine: StressEngine,
    private val settings: StressTestConfig,
    private val messageService: MessageService,
    private val delayMillis: Long,
    private val database: VeldaToDatabase
) {
    suspend fun run(scope: CoroutineScope) {
        // Coroutine that sends a single message to a contact
        val stats = engine.stats
        // With 3 contacts, counts 1, 2, 3 and 4 pick indices 0, 1, 2 and 0.
        val contactIndex = (contactCount - 1) % contacts.size
        val contact = contacts[contactIndex]
        val sequence = sequenceCounter.incrementAndGet()
        // The tag joins the run id, contact id and sequence. It is passed as correlationId and
        // keys every later stats event for this message.
        val tag = "stress_${config.value}_${contact.id}_$sequence"
        val msgText = engine.buildPayload(256, tag)

        stats.record(MessageRecord(
            0L,
            contact.id,
            msgText.length,
            tag
        ))

        try {
            val result = messageService.sendMessage(
                contact.id,
                msgText,
                correlationId = tag
            )

            // A failed Result records FAILED. A success launches tracking in the caller's scope,
            // so this send returns without waiting for delivery.
            result.exceptionOrNull()?.let { error ->
                stats.record(MessageStatusEvent(tag, "FAILED", error.message, false))
            } ?: result.getOrNull()?.let { sentMessage ->
                contact.displayName
                scope.launch {
                    MessageRecordCoroutine(engine, database, sentMessage, tag).run()
                }
            }
        } catch (e: Exception) {
            Log.e("StressTestEngine", "[$tag] Send to ${contact.displayName} failed", e)
            stats.record(MessageStatusEvent(tag, "FAILED", e.message, false))
        }

        if (delayMillis > 0) delay(delayMillis)
    }
}
