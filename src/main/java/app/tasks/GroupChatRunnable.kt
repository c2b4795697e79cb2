package app.tasks

import com.veldato.GroupChatActivity

/** Work posted for GroupChatActivity on its UI thread; 3 (a new message for the group) reloads the conversation. */
class GroupChatRunnable(private val activity: GroupChatActivity, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 3) activity.loadMessages()
    }
}
