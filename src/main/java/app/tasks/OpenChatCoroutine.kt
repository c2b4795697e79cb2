package app.tasks

import com.veldato.MainActivity
import com.veldato.database.VeldaToDatabase
import com.veldato.models.Chat
import kotlinx.coroutines.CoroutineScope

/** Opens a contact's chat from the chats list: ChatThreadTask's open step, as a launchable block. */
class OpenChatCoroutine(
    private val activity: MainActivity,
    private val database: VeldaToDatabase,
    private val chat: Chat,
    @Suppress("unused") private val continuation: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = ChatThreadTask(activity, database, chat).run()
}
