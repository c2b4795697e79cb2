/*
 * Runs group and chat actions as suspend functions. Two of them flip a group's mute or pin flag in
 * the database, and the third sends a voice message from a chat screen. Database writes run on the
 * IO dispatcher, and each method then reports the outcome with a toast and refreshes the affected
 * lists on its activity. Each method wraps its work in a try block, so failures are logged (and
 * for voice, also shown) rather than thrown to the caller.
 */
package app.tasks

import android.util.Log

import com.veldato.ChatActivity
import com.veldato.MainActivity
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Group
import com.veldato.utils.ThemedToast

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GroupActionTask {
    suspend fun toggleGroupMute(activity: MainActivity, group: Group) {
        try {
            val keyManager = KeyManager.getInstance(activity)
            val database = VeldaToDatabase.getInstance(activity, keyManager.getDatabasePassphrase())
            // The new state is the inverse of the flag on the passed Group, not a fresh database
            // read. A group passed with isMuted true is written as false and reported as unmuted.
            val newMuteState = !group.isMuted
            withContext(Dispatchers.IO) {
                database.groupDao().setMuted(group.groupId, newMuteState)
            }

            val message =
                    if (newMuteState) "${group.name} muted" else "${group.name} unmuted"
            // The toast and list refresh run in the caller's coroutine context, after withContext
            // has returned from IO.
            ThemedToast.show(activity, message)
            // Refresh groups list to show updated state
            activity.setupGroupsList()
        } catch (e: Exception) {
            Log.e("MainActivity", "Failed to toggle group mute", e)
        }
    }

    suspend fun toggleGroupPin(activity: MainActivity, group: Group) {
        try {
            val keyManager = KeyManager.getInstance(activity)
            val database = VeldaToDatabase.getInstance(activity, keyManager.getDatabasePassphrase())
            val newPinState = !group.isPinned
            withContext(Dispatchers.IO) {
                database.groupDao().setPinned(group.groupId, newPinState)
            }

            val message =
                    if (newPinState) "${group.name} pinned" else "${group.name} unpinned"
            ThemedToast.show(activity, message)
            // Refresh groups and messages list to show updated state
            activity.setupGroupsList()
            // The chat list is rebuilt only when currentTab is "messages". On other tabs only the
            // groups list is refreshed.
            if (activity.currentTab == "messages") {
                activity.setupChatList()
            }
        } catch (e: Exception) {
            Log.e("MainActivity", "Failed to toggle group pin", e)
        }
    }

    suspend fun sendVoice(activity: ChatActivity, audioData: ByteArray, durationSeconds: Int) {
        try {
            // Failure can arrive in two ways: as a failed Result, which shows a fixed toast, or as
            // a thrown exception, which shows the exception's message. The trailing lambda reloads
            // messages on the UI thread whenever sendVoiceMessage invokes it.
            val result =
                    activity.messageService.sendVoiceMessage(
                            activity.contactId,
                            audioData,
                            durationSeconds,
                            null
                    ) { activity.runOnUiThread { activity.loadMessages() } }

            if (result.isSuccess) {
                Log.d("ChatActivity", "Voice message sent successfully")
                withContext(Dispatchers.Main) { activity.loadMessages() }
            } else {
                val exception = result.exceptionOrNull()
                Log.e("ChatActivity", "Failed to send voice message: ${exception?.message}")
                withContext(Dispatchers.Main) {
                    ThemedToast.show(activity, "Failed to send voice message")
                }
            }
        } catch (e: Exception) {
            Log.e("ChatActivity", "Error sending voice message", e)
            withContext(Dispatchers.Main) { ThemedToast.show(activity, "Error: ${e.message}") }
        }
    }

}
