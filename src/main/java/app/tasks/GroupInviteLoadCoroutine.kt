/*
 * Reports an invite result chosen by kind: 0 shows a success toast and reloads the group's
 * messages, and any other value only shows a load failure.
 */
package app.tasks

import com.veldato.GroupChatActivity
import com.veldato.utils.ThemedToast

class GroupInviteLoadCoroutine(private val kind: Int, private val activity: GroupChatActivity) {
    suspend fun run() {
        if (kind == 0) {
            ThemedToast.show(activity, "Invite accepted!")
            activity.loadMessages()
        } else {
            ThemedToast.show(activity, "Failed to load messages")
        }
    }
}
