package app.tasks

import android.content.Context
import android.util.Log
import com.veldato.ChatActivity
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Coroutine work: kind 0 unpins a message, kind 1 unpins it on the IO dispatcher
// and reloads the chat, any other kind looks up a contact's key chain.

class ChatMessagePinTask(private val kind: Int, private val ctx: Context, private val messageId: Long) {
    /** @return Unit for the unpin kinds, ContactKeyChain? for the lookup kind */
    suspend fun run(): Any? {
        when (kind) {
            // Casts ctx to ChatActivity, so kinds 0 and 1 need that activity; this write runs on
            // whatever dispatcher the caller uses.
            0 -> { val context = ctx as ChatActivity; context.database.messageDao().setPinned(messageId, false); return Unit }
            1 -> {
                val context = ctx as ChatActivity
                // loadMessages runs only after the IO unpin returns; a failure in either step is
                // logged and swallowed.
                try { withContext(Dispatchers.IO) { ChatMessagePinTask(0, context, messageId).run() }; context.loadMessages() }
                catch (e: Exception) { Log.e("ChatActivity", "Failed to unpin message", e) }
                return Unit
            }
            else -> return try {
                    // Here messageId holds a contact id, and any failure returns null, same as no
                    // key chain.
                    val keyManager = KeyManager.getInstance(ctx)
                    val passphrase = keyManager.getDatabasePassphrase()
                    val database = VeldaToDatabase.getInstance(ctx, passphrase)
                    database.contactKeyChainDao().getKeyChainByContactId(messageId)
                } catch (e: Exception) { Log.e("KeyChainManager", "Failed to get key chain for contact $messageId", e); null }
        }
    }
}
