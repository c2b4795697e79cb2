package app.tasks

import com.veldato.ChatActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * A new ping for the open chat (ChatRunnable 5): ChatPingLoader downloads it when device protection
 * is on and this chat has downloaded before, and loads the conversation again with it.
 */
class ChatSuspendBlock(private val activity: ChatActivity, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = ChatPingLoader(activity).load()
}
