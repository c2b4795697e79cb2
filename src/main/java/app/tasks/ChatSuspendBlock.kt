package app.tasks

import com.veldato.ChatActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** A new ping for the open chat (ChatRunnable 5): the conversation is loaded again with the waiting message. */
class ChatSuspendBlock(private val activity: ChatActivity, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = activity.loadMessages()
}
