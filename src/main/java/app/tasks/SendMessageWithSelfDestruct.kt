/*
 * Sends a chat message from ChatActivity and, when a self-destruct time applies, has a worker
 * schedule its removal. The activity's own TTL wins, and the 24-hour default is used only if
 * useDefaultTtl is true, so 86400 seconds reaches the message service as 86,400,000 ms while the
 * worker still gets seconds. A failed Result is only logged, and a thrown exception is logged and
 * followed by a message reload.
 */
package app.tasks

import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.veldato.ChatActivity
import com.veldato.workers.SelfDestructControlWorker
import kotlinx.coroutines.launch

suspend fun sendMessageWithSelfDestruct(
    activity: ChatActivity,
    useDefaultTtl: Boolean,
    text: String,
    originalMessage: String?,
    hasMedia: Boolean
) {
    try {
        // Fall back to a 24-hour TTL when requested and none is set
        val effectiveTtl = activity.selfDestructTtlSeconds
            ?: if (useDefaultTtl) 86400.0 else null
        // Send message
        val result = activity.messageService.sendMessage(
            activity.contactId,
            text,
            originalMessage,
            selfDestructDurationMs = effectiveTtl?.let { (it * 1000).toLong() },
            onMessageSaved = { activity.lifecycleScope.launch { activity.loadMessages() } }
        )
        if (result.isFailure) {
            Log.e("ChatActivity", "Failed to send message", result.exceptionOrNull())
        }
        // This is null on failure, so no self-destruct is scheduled for a message that was not
        // sent.
        val message = result.getOrNull()

        // Schedule self-destruct for the sent message
        if (effectiveTtl != null && message != null) {
            // The ids come from resolveReactionTargetIds, not straight from the sent message, and
            // are passed to the worker alongside the chat's contactId.
            val (messageId, contactId) = activity.resolveReactionTargetIds(message)
            SelfDestructControlWorker.enqueue(
                activity.applicationContext,
                activity.contactId,
                messageId,
                contactId,
                effectiveTtl
            )
        }

    } catch (e: Exception) {
        android.util.Log.e("ChatActivity", "Failed to send message (will retry later)", e)
        activity.loadMessages()
    }
}
