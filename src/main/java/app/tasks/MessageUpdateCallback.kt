package app.tasks

import com.veldato.ChatActivity

/** Runs once the chat list shows an update (kind 0): scrolls to the newest row when asked to. */
class MessageUpdateCallback(private val scrollToBottom: Boolean, private val activity: ChatActivity, private val kind: Int) : Runnable {
    override fun run() {
        val count = activity.messageAdapter.itemCount
        if (kind == 0 && scrollToBottom && count > 0) activity.messagesRecyclerView.scrollToPosition(count - 1)
        activity.isFirstLoad = false
    }
}
