package app.stresstest

import android.util.Log
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Contact
import com.veldato.database.entities.Message
import com.veldato.services.MessageService
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The messaging stress test: a scenario of sends to the chosen contact (or every contact), each
 * attempt and how it ended recorded in [stats], each stored message followed until the contact
 * acknowledges it.
 */
class StressEngine {
    @JvmField val stats = StressStats()

    /** size characters: the tag, then filler. */
    fun buildPayload(size: Int, tag: String): String = "$tag ".padEnd(size, '.')

    /** Follows a stored message until the contact acknowledges it (DELIVERED) or TRACK_TIMEOUT_MS pass (FAILED). */
    suspend fun trackMessageStatus(db: VeldaToDatabase, messageId: Long, tag: String) {
        val end = System.currentTimeMillis() + TRACK_TIMEOUT_MS
        while (System.currentTimeMillis() < end) {
            if (db.messageDao().getMessageById(messageId)?.messageDelivered == true) {
                stats.record(MessageStatusEvent(tag, "DELIVERED", null, true))
                return
            }
            delay(POLL_MS)
        }
        stats.record(MessageStatusEvent(tag, "FAILED", "not acknowledged", false))
    }

    suspend fun recordMessageReceived(db: VeldaToDatabase, message: Message, tag: String) = trackMessageStatus(db, message.id, tag)

    /** RUN_START, the scenario's sends (and their follow-up), RUN_END. */
    suspend fun runScenario(config: StressTestConfig, contacts: List<Contact>, service: MessageService, db: VeldaToDatabase): StressSummary {
        val runId = StressRunId(UUID.randomUUID().toString().take(8))
        val started = System.currentTimeMillis()
        stats.record(RunStartEvent(config))
        val counter = AtomicInteger()
        fun toContact() = StressSendCoroutine(counter, runId, this, config, service, db)
        fun roundRobin(n: Int) = StressContactSendCoroutine(n, contacts, counter, runId, this, config, service, config.delayMs, db)
        // Returns once every send and its follow-up are over.
        coroutineScope {
            when (config.scenario) {
                // All at once.
                StressScenario.BURST -> repeat(config.messageCount) { launch { toContact().run(this) } }
                // One after another, delayMs apart.
                StressScenario.RAPID_FIRE -> repeat(config.messageCount) { toContact().run(this) }
                // Each waits until the one before is acknowledged.
                StressScenario.CASCADE -> repeat(config.messageCount) { coroutineScope { toContact().run(this) } }
                // Round the contacts, all at once (the count is 1-based, as the send takes it).
                StressScenario.CONCURRENT_CONTACTS -> repeat(config.messageCount) { launch { roundRobin(it + 1).run(this) } }
                // The contact's messages not yet acknowledged are sent again at once.
                StressScenario.RETRY_STORM -> retryUndelivered(runId, config.contactId, service, db)
                // The contact and the round, in turn.
                StressScenario.MIXED -> repeat(config.messageCount) { if (it % 2 == 0) toContact().run(this) else roundRobin(it / 2 + 1).run(this) }
            }
        }
        stats.record(RunEndEvent(System.currentTimeMillis() - started))
        return stats.snapshot()
    }

    private suspend fun CoroutineScope.retryUndelivered(runId: StressRunId, contactId: Long, service: MessageService, db: VeldaToDatabase) {
        val retries = AtomicInteger()
        for (message in db.messageDao().getMessagesForContact(contactId).filter { it.isSentByMe && !it.messageDelivered }) {
            val tag = "retry_${runId.value}_${message.id}_${retries.incrementAndGet()}"
            stats.record(MessageRecord(message.id, contactId, 0, tag))
            val result = service.retryMessageNow(message.id)
            if (result.isFailure) stats.record(MessageStatusEvent(tag, "RETRY_FAILED", result.exceptionOrNull()?.message, false))
            else launch { recordMessageReceived(db, message, tag) }
        }
    }

    /** Runs a scenario in scope (the screen's); onFinished runs on the main thread when it is over or stopped. */
    fun start(scope: CoroutineScope, config: StressTestConfig, contacts: List<Contact>, service: MessageService, db: VeldaToDatabase, onFinished: Runnable): Job =
        scope.launch(Dispatchers.IO) {
            try {
                runScenario(config, contacts, service, db)
            } catch (e: Exception) {
                Log.e(TAG, "Run failed", e)
            } finally {
                withContext(Dispatchers.Main + kotlinx.coroutines.NonCancellable) { onFinished.run() }
            }
        }

    companion object {
        private const val TAG = "StressTestEngine"
        private const val TRACK_TIMEOUT_MS = 30_000L
        private const val POLL_MS = 250L
    }
}
