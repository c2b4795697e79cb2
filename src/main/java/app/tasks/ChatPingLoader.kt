package app.tasks

import android.content.Context

import com.veldato.ChatActivity
import com.veldato.database.entities.PingInbox
import com.veldato.services.DownloadMessageService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * ChatPingLoader - when device protection is on and messages were downloaded before,
 * starts a download for every pending ping, then reloads the chat messages.
 */
class ChatPingLoader(private val activity: ChatActivity) {

    suspend fun load() {
        // Without device protection, or before the first download, pings are left alone and only
        // the message list is reloaded.
        if (!activity.getSharedPreferences("security", Context.MODE_PRIVATE).getBoolean("device_protection_enabled", false) || !activity.hasDownloadedOnce) {
            activity.loadMessagesDebounced()
        } else {
            // The pings are fetched on the IO dispatcher, and the list cast is unchecked.
            val pings = withContext(Dispatchers.IO) { ChatCoroutine(activity, null, 6).invoke() } as List<PingInbox>
            if (pings.isNotEmpty()) {
                for (ping in pings) {
                    DownloadMessageService.start(activity, activity.contactId, activity.contactName, ping.pingId)
                }
            }
            activity.loadMessagesDebounced()
        }
    }
}
