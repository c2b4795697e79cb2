package app.tasks

import com.veldato.GroupChatActivity

/** Work posted for GroupChatActivity on its UI thread; 3 (a new op for the group) reloads the conversation and its header. */
class GroupChatRunnable(private val activity: GroupChatActivity, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 3) {
            activity.loadMessages()
            activity.loadHeader()
        }
    }
}
