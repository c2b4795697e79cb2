/*
 * Sends one stress message to the single contact named in the test settings, recording the attempt
 * in the engine's stats before calling the message service. A failed Result or a thrown exception
 * records a FAILED status event. A success hands the sent message to a tracking coroutine launched
 * in the caller's scope.
 */
package app.stresstest

import android.util.Log
import com.veldato.database.VeldaToDatabase
import com.veldato.services.MessageService
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class StressSendCoroutine(
    private val sequenceCounter: AtomicInteger,
    private val config: StressRunId,
    private val engine: StressEngine,
    private val settings: StressTestConfig,
    private val messageService: MessageService,
    private val database: VeldaToDatabase
) {
    suspend fun run(scope: CoroutineScope) {
        // Coroutine that sends a single message
        val stats = engine.stats
        val sequence = sequenceCounter.incrementAndGet()
        // Unlike the per-contact sender, this tag holds only the run id and the sequence, since
        // every message goes to settings.contactId.
        val tag = "stress_${config.value}_$sequence"
        val msgText = engine.buildPayload(256, tag)

        stats.record(MessageRecord(
            0L,
            settings.contactId,
            msgText.length,
            tag
        ))

        try {
            val result = messageService.sendMessage(
                settings.contactId,
                msgText,
                correlationId = tag
            )

            result.exceptionOrNull()?.let { error ->
                stats.record(MessageStatusEvent(tag, "FAILED", error.message, false))
            } ?: result.getOrNull()?.let { sentMessage ->
                scope.launch {
                    MessageRecordCoroutine(engine, database, sentMessage, tag).run()
                }
            }
        } catch (e: Exception) {
            Log.e("StressTestEngine", "[$tag] Send failed", e)
            stats.record(MessageStatusEvent(tag, "FAILED", e.message, false))
        }

        // Pausing after the send spaces successive calls of run by settings.delayMs when they run
        // in sequence.
        if (settings.delayMs > 0) delay(settings.delayMs)
    }
}
