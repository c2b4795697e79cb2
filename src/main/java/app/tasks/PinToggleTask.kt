/*
 * Runs one of two suspendable jobs, chosen by which constructor built it, and reuses the same
 * fields for both. The chat form toggles a chat's pinned flag in the database, announces the
 * change in a toast and rebuilds MainActivity's chat list. The flow form collects one flow from a
 * shared array and counts down a shared AtomicInteger when it ends.
 */
package app.tasks

import android.util.Log
import com.veldato.MainActivity
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.models.Chat
import com.veldato.utils.ThemedToast
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import sa.f_2
import ta.g_2
import ua.m_2
import w5.d1_2

class PinToggleTask private constructor(
    private val kind: Int,
    private val target: Any,
    private val subject: Any,
    private val source: Array<*>,
    private val index: Int
) {
    constructor(main: MainActivity, chat: Chat) : this(0, main, chat, emptyArray<Any>(), 0)
    constructor(flows: Array<g_2<*>>, index: Int, ref: AtomicInteger, collector: f_2) : this(1, ref, collector, flows, index)

    suspend fun run() {
        if (kind == 0) togglePin() else collectAt(index)
    }

    private suspend fun togglePin() {
        val main = target as MainActivity
        val chat = subject as Chat
        try {
            // Uses the pending database when dbDeferred exists and yields one; otherwise opens the
            // database with the passphrase from KeyManager.
            val db = main.dbDeferred?.await()
                ?: VeldaToDatabase.getDatabase(main, KeyManager.getInstance(main).databasePassphrase)
            val newPinned: Boolean
            if (chat.isGroup && chat.groupId != null) {
                newPinned = !chat.isPinned
                withContext(Dispatchers.IO) { db.groupDao().setPinned(chat.groupId!!, newPinned) }
            } else {
                // A chat that is not a group, or a group with no groupId, is written as a contact;
                // a non-numeric id makes toLong throw, which the catch below logs.
                val contactId = chat.id.toLong()
                newPinned = !chat.isPinned
                withContext(Dispatchers.IO) { db.contactDao().setPinned(contactId, newPinned) }
            }
            val statusText = if (newPinned) "pinned" else "unpinned"
            ThemedToast.show(main, "${chat.nickname} $statusText")
            main.setupChatList()
        } catch (e: Exception) {
            Log.e("MainActivity", "Failed to toggle pin", e)
        }
    }

    private suspend fun collectAt(idx: Int) {
        val done = target as AtomicInteger
        val collector = subject as f_2
        val flows = source
        try {
            (flows[idx] as g_2<*>).collect(m_2(collector, idx))
        } finally {
            // the last finished flow closes the shared collector
            if (done.decrementAndGet() == 0) d1_2.n(collector)
        }
    }
}
