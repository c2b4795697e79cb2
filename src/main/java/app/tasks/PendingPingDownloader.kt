/*
 * Starts the message download for a chat's first pending Ping, read from the database opened with
 * the stored passphrase. If there is no pending Ping, or on any exception, it logs and shows the
 * failure card on the main thread; an exception also shows a toast.
 */
package app.tasks

import android.util.Log
import android.widget.Toast
import com.veldato.MainActivity
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.models.Chat
import com.veldato.services.DownloadMessageService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Finds the first pending Ping for this contact and starts the download service;
 * on failure it reports the failure on the main thread.
 */
suspend fun MainActivity.pendingPingDownloader(chat: Chat) {
    try {
        // A non-numeric chat id throws here and lands in the catch below.
        val contactId = chat.id.toLong()
        val keyManager = KeyManager.getInstance(this)
        val dbPassphrase = keyManager.getDatabasePassphrase()
        val db = VeldaToDatabase.getDatabase(this, dbPassphrase)
        val pingInbox = db.pingInboxDao()
        val pendingPings = pingInbox.getPendingByContact(contactId)
        if (pendingPings.isEmpty()) {
            Log.e("MainActivity", "No pending Ping found for contact $contactId")
            withContext(Dispatchers.Main) { tapFailureCard() }
            return
        }
        // Which Ping comes first depends on the order getPendingByContact returns.
        val oldestPing = pendingPings.first()
        withContext(Dispatchers.Main) { refreshWalletListTask(chat) }
        DownloadMessageService.start(this, contactId, chat.nickname, oldestPing.pingId)
    } catch (e: Exception) {
        Log.e("MainActivity", "Failed to download message", e)
        withContext(Dispatchers.Main) {
            tapFailureCard()
            // The labelled this is needed because inside withContext the plain receiver is the
            // coroutine scope, not the activity.
            Toast.makeText(this@pendingPingDownloader, "Failed to download message: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
