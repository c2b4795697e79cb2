package app.tasks

import com.veldato.ChatActivity
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Contact
import kotlinx.coroutines.CoroutineScope

/** A read of the chat's database run off the main thread; kind 4 is the chat's contact, fresh from the store. */
class ChatDatabaseTask(private val database: VeldaToDatabase, private val activity: ChatActivity, private val kind: Int) : suspend (CoroutineScope) -> Contact? {
    override suspend fun invoke(scope: CoroutineScope): Contact? = database.contactDao().getContactById(activity.contactId)
}
