package app.tasks

import android.content.Intent
import android.util.Log
import com.veldato.ChatActivity
import com.veldato.MainActivity
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Contact
import com.veldato.models.Chat
import com.veldato.utils.ThemedToast
import com.veldato.utils.startActivityWithSlideAnimation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Background work for a chat-list thread, chosen by variant: [deleteThread] (0) — delete the
 * thread + pings — and [openContact] (1, default/else) — load the contact and open the chat.
 */
class ChatThreadTask private constructor(
    private val variant: Int,
    private val activity: MainActivity,
    private val database: VeldaToDatabase?,
    private val chat: Chat,
) {
    /**
     * Variant 0 deletes the thread. No database is passed here because deleteThread opens its own.
     */
    constructor(activity: MainActivity, chat: Chat) : this(0, activity, null, chat)

    /**
     * Variant 1 opens the chat. Only this constructor supplies the database that openContact
     * dereferences.
     */
    constructor(activity: MainActivity, database: VeldaToDatabase, chat: Chat) : this(1, activity, database, chat)

    suspend fun run() = when (variant) {
        0 -> deleteThread()
        else -> openContact()
    }

    /** Delete a conversation thread and its pings, then refresh the chat list. */
    private suspend fun deleteThread() {
        try {
            // Get database
            val passphrase = KeyManager.getInstance(activity).getDatabasePassphrase()
            // A database instance is fetched with the current passphrase instead of using the
            // constructor field, which is always null for this variant.
            val freshDb = VeldaToDatabase.getInstance(activity, passphrase)

            // Thread deletion runs on the IO dispatcher. The ping cleanup and list refresh below
            // run back on the caller's context.
            withContext(Dispatchers.IO) {
                ThreadDeleteTask(activity, freshDb, chat).run()
            }

            // Delete pings for this contact
            freshDb.pingInboxDao().deleteByContact(chat.id.toLong())

            // Refresh chat list
            activity.setupChatList()
        } catch (e: Exception) {
            // Any failure in the steps above, including getting the passphrase, lands here.
            Log.e("MainActivity", "Failed to delete thread", e)
            ThemedToast.show(activity, "Failed to delete thread")
            // The list is refreshed even on failure, so it shows whatever was deleted before the
            // error.
            activity.setupChatList()
        }
    }

    /** Load the contact for a chat-list entry and launch ChatActivity for it. */
    private suspend fun openContact() {
        val contact: Contact? = withContext(Dispatchers.IO) {
            // The !! holds because only the variant-1 constructor reaches here, and it always
            // passes a non-null database.
            database!!.contactDao().getContactById(chat.id.toLong())
        }
        // If no contact is found, nothing opens and no message is shown.
        if (contact != null) {
            // Open chat activity
            val intent = Intent(activity, ChatActivity::class.java)
            intent.putExtra("CONTACT_ID", contact.id)
            // A null nickname falls back to the display name.
            intent.putExtra("CONTACT_NAME", contact.nickname ?: contact.displayName)
            intent.putExtra("CONTACT_ADDRESS", contact.solanaAddress)
            activity.startActivityWithSlideAnimation(intent)
        }
    }
}
