package app.tasks

import android.util.Log
import com.veldato.ChatActivity
import com.veldato.services.DownloadMessageService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Claims a single ping and starts its download.
 * The claim must succeed before any download is initiated.
 *
 * @param chatActivity The activity (for threading and service start)
 * @param pingId       The ping to claim
 */
class ClaimAndDownloadTask(val pingId: String, val chatActivity: ChatActivity) {
    suspend fun run() {
        // Do the claim on a background thread
        val result = withContext(Dispatchers.IO) {
            // The claim runs on the IO dispatcher, off the calling thread.
            chatActivity.claimPing(pingId)
        }

        // A result of 0 means the claim was refused. Returning here means no flag is set and no
        // download starts.
        if (result == 0) {
            Log.w(
                "ChatActivity",
                "Ping " + pingId.take(8) +
                        " claim failed - already claimed or past DOWNLOAD_QUEUED"
            )
            return
        }

        chatActivity.hasDownloadedOnce = true

        // Reload the messages
        chatActivity.loadMessages()

        // Start download service
        DownloadMessageService.start(
            chatActivity, chatActivity.contactId, chatActivity.contactName, pingId
        )
    }
}
