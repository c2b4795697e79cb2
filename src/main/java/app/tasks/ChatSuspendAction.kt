package app.tasks

import com.veldato.ChatActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** ChatRunnable 6, 7 and above (variants 11, 13, 15): the open chat's messages and their states are loaded again. */
class ChatSuspendAction(private val activity: ChatActivity, completion: Continuation<*>?, val variant: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = activity.loadMessages()
}
