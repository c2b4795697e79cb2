package app.tasks

import android.content.Intent
import android.graphics.Color
import android.util.Base64
import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.veldato.ChatActivity
import com.veldato.RequestMoneyActivity
import com.veldato.SendMoneyActivity
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.utils.ThemedToast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

/**
 * The chat screen's steps below by kind, in this file's order: 0 toggle selection, 1 deleted toast,
 * 2 reload, 3 delete thread, 4 start pending timers, 5 the messages, 6 the pings waiting as ghost
 * messages, 7 reset the key chain counters, 8 the contact's photo, 9 send money, 10 request money;
 * any other kind reloads the messages.
 */
class ChatCoroutine(private val activity: ChatActivity, completion: Continuation<*>?, val kind: Int) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = invoke()

    suspend fun invoke(): Any? = when (kind) {
        0 -> activity.toggleAndLoadMessages()
        1 -> activity.showMessageDeleted()
        3 -> activity.deleteThread()
        4 -> activity.activatePendingTtls()
        5 -> activity.fetchMessagesForContact()
        6 -> activity.pendingPingsForContact()
        7 -> activity.resetKeyChainCounters()
        8 -> activity.loadContactPhoto()
        9 -> activity.openSendMoney()
        10 -> activity.openRequestMoney()
        else -> activity.reloadMessages()
    }
}

/**
 * Toggle selection mode for batch message operations
 */
private fun ChatActivity.toggleAndLoadMessages() {
    lifecycleScope.launch {
        toggleSelectionMode()
        // The adapter is reloaded after the toggle so rows redraw with the new selection state.
        loadMessages() // Reload to update adapter
    }
}

/**
 * Reload messages and show "Message deleted" toast
 */
private fun ChatActivity.showMessageDeleted() {
    lifecycleScope.launch {
        loadMessages()
        ThemedToast.show(this@showMessageDeleted, "Message deleted")
    }
}

/**
 * Reload messages from the database
 */
private fun ChatActivity.reloadMessages() {
    lifecycleScope.launch {
        loadMessages()
    }
}

/**
 * Delete the entire conversation thread with this contact
 */
private fun ChatActivity.deleteThread() {
    lifecycleScope.launch {
        try {
            val keyManager = KeyManager.getInstance(this@deleteThread)
            val passphrase = keyManager.getDatabasePassphrase()
            val db = VeldaToDatabase.getDatabase(this@deleteThread, passphrase)

            withContext(Dispatchers.IO) {
                // Delete all messages for this contact
                db.messageDao().deleteMessagesForContact(contactId)
            }

            withContext(Dispatchers.Main) {
                ThemedToast.show(this@deleteThread, "Thread deleted")
                // The chat screen closes once its messages are deleted. The toast is shown first
                // so it still appears.
                finish()
            }
        } catch (e: Exception) {
            // If deletion fails, the activity stays open and nothing is removed from the screen.
            Log.e("ChatActivity", "Failed to delete thread", e)
            withContext(Dispatchers.Main) {
                ThemedToast.show(this@deleteThread, "Failed to delete thread")
            }
        }
    }
}

/**
 * Activates TTL timer for all pending messages in this chat.
 */
private fun ChatActivity.activatePendingTtls() {
    lifecycleScope.launch {
        try {
            // TTL countdowns start from the moment this runs, not from when the messages arrived.
            val currentTime = System.currentTimeMillis()
            database.messageDao().activatePendingTtls(contactId, currentTime)
        } catch (e: Exception) {
            // A failure is only logged, so those messages stay pending until the next activation.
            Log.w("ChatActivity", "Failed to activate pending TTLs", e)
        }
    }
}

/**
 * Loads messages for this contact
 */
private suspend fun ChatActivity.fetchMessagesForContact() = withContext(Dispatchers.IO) {
    messageService.getMessagesForContact(contactId)
}

/**
 * Gets pending pings for this contact to display as ghost messages
 * Only pings with state=0 are included
 * Excludes pong messages (ping wire bytes starting with 0x0F) as they should not be shown
 */
private suspend fun ChatActivity.pendingPingsForContact(): List<com.veldato.database.entities.PingInbox> =
    withContext(Dispatchers.IO) {
        val allPings = database.pingInboxDao().getPendingByContact(contactId)

        // getPendingByContact can return pings in other states. Only state 0 is shown as a ghost
        // message.
        val userPings = allPings.filter { ping ->
            ping.state == 0
        }

        // Filter out pong messages - their wire bytes start with 0x0F
        userPings.filter { ping ->
            val wireBytes = ping.pingWireBytesBase64?.let {
                try {
                    Base64.decode(it, Base64.NO_WRAP)
                } catch (e: Exception) {
                    // A bad Base64 payload becomes null here, so one corrupt ping cannot fail the
                    // whole list.
                    null
                }
            }
            // A ping is dropped only when its bytes decode to a non-empty array whose first byte
            // is 0x0F. A null, empty or undecodable payload keeps the ping visible.
            !(wireBytes != null && wireBytes.isNotEmpty() && wireBytes[0] == 0x0F.toByte())
        }
    }

/**
 * Reset key chain counters for this contact
 */
private fun ChatActivity.resetKeyChainCounters() {
    lifecycleScope.launch {
        try {
            withContext(Dispatchers.IO) {
                com.veldato.security.ResetKeyChainCounters.resetCounters(
                    this@resetKeyChainCounters,
                    contactId
                )
            }

            // This runs on the main thread only after the IO reset has returned.
            ThemedToast.show(this@resetKeyChainCounters, "Key chain counters reset to 0")
        } catch (e: Exception) {
            Log.e("ChatActivity", "DEBUG: Reset failed with exception", e)
            ThemedToast.show(this@resetKeyChainCounters, "Failed to reset: ${e.message}")
        }
    }
}

/**
 * Load contact profile picture into avatar view
 */
private fun ChatActivity.loadContactPhoto() {
    lifecycleScope.launch {
        try {
            val keyManager = KeyManager.getInstance(this@loadContactPhoto)
            val dbPassphrase = keyManager.getDatabasePassphrase()
            val database = VeldaToDatabase.getDatabase(this@loadContactPhoto, dbPassphrase)
            val contact = withContext(Dispatchers.IO) {
                database.contactDao().getContactById(contactId)
            }

            // If no contact row is found, the avatar is left unchanged and no name is set.
            contact?.let {
                // Load photo if available
                if (!it.profilePictureBase64.isNullOrEmpty()) {
                    contactAvatar.setPhotoBase64(it.profilePictureBase64)
                } else {
                    contactAvatar.clearPhoto()
                }
                // Always set name
                contactAvatar.setName(it.displayName)
                // Set default avatar background colors (dark grey bg, white text)
                contactAvatar.setBgColor(Color.parseColor("#2A2A2A"))
                contactAvatar.setTextColor(Color.WHITE)
            }
        } catch (e: Exception) {
            Log.e("ChatActivity", "Error loading contact photo", e)
            // On error, the avatar falls back to the name the activity already holds.
            contactAvatar.setName(contactName)
            contactAvatar.setBgColor(Color.parseColor("#2A2A2A"))
            contactAvatar.setTextColor(Color.WHITE)
        }
    }
}

/**
 * Open Send Money activity with contact info pre-filled
 */
private fun ChatActivity.openSendMoney() {
    lifecycleScope.launch {
        val keyManager = KeyManager.getInstance(this@openSendMoney)
        val dbPassphrase = keyManager.getDatabasePassphrase()
        val database = VeldaToDatabase.getDatabase(this@openSendMoney, dbPassphrase)

        // Load contact data for this conversation
        val contact = database.contactDao().getContactById(contactId)

        // Open Send Money activity with pre-filled contact data
        val intent = Intent(this@openSendMoney, SendMoneyActivity::class.java)
        // The name comes from the activity's contactName, not from the loaded contact row.
        intent.putExtra("RECIPIENT_NAME", contactName)
        // Receives an empty string, never null, when the contact row or its address is missing.
        intent.putExtra("RECIPIENT_ADDRESS", contact?.solanaAddress ?: "")
        intent.putExtra("CONTACT_ID", contactId)
        startActivity(intent)
    }
}

/**
 * Open Request Money activity with contact info pre-filled
 */
private fun ChatActivity.openRequestMoney() {
    lifecycleScope.launch {
        val keyManager = KeyManager.getInstance(this@openRequestMoney)
        val dbPassphrase = keyManager.getDatabasePassphrase()
        val database = VeldaToDatabase.getDatabase(this@openRequestMoney, dbPassphrase)

        // Load contact data for this conversation
        val contact = database.contactDao().getContactById(contactId)

        // Open Request Money activity with pre-filled contact data
        val intent = Intent(this@openRequestMoney, RequestMoneyActivity::class.java)
        intent.putExtra("RECIPIENT_NAME", contactName)
        intent.putExtra("RECIPIENT_ADDRESS", contact?.solanaAddress ?: "")
        intent.putExtra("CONTACT_ID", contactId)
        startActivity(intent)
    }
}
