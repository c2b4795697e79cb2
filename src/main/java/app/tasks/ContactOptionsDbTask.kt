package app.tasks

import com.veldato.ContactOptionsActivity
import com.veldato.database.VeldaToDatabase

/** The contact options screen's read of the contact's voice messages (kind 7), oldest first. */
class ContactOptionsDbTask(private val database: VeldaToDatabase, private val activity: ContactOptionsActivity, private val kind: Int) {
    suspend operator fun invoke(): Any = database.messageDao().getVoiceMessagesForContact(activity.contactId)
}
