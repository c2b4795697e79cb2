package app.tasks

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veldato.ChatActivity
import com.veldato.database.entities.Message

class MessageListUpdater(private val pinnedMessages: List<Message>, private val messages: List<Message>, private val activity: ChatActivity, private val reactions: LinkedHashMap<String, List<String>>, private val isSelectionActive: Boolean) {
    fun update() {
        // Update pinned message banner
        activity.updatePinnedBanner(pinnedMessages)

        // Update reaction summaries shown in the adapter
        activity.messageAdapter.setReactionSummaries(reactions.mapValues { it.value.joinToString("  ") })

        // Auto-scroll on first load, when the user is at the bottom, or when new messages arrived
        val layoutManager = activity.messagesRecyclerView.layoutManager as? LinearLayoutManager
        // Without a LinearLayoutManager this is NO_POSITION (-1), so the list counts as near the
        // bottom only on first load.
        val lastVisiblePosition = layoutManager?.findLastVisibleItemPosition() ?: RecyclerView.NO_POSITION
        // Read before updateMessages, so it still holds the old count.
        val previousItemCount = activity.messageAdapter.itemCount
        val newMessageCount = messages.size + pinnedMessages.size

        // Determine if user was near the bottom (within 1 item of the end)
        val wasNearBottom = activity.isFirstLoad || lastVisiblePosition >= previousItemCount - 1
        // New messages force a scroll even when the user has scrolled up.
        val hasNewMessages = newMessageCount > previousItemCount

        // Update adapter with separated pinned and unpinned messages
        // Pass the scroll decision to the adapter's update callback
        activity.messageAdapter.updateMessages(pinnedMessages, messages, isSelectionActive, MessageUpdateCallback(wasNearBottom || hasNewMessages, activity, 0))
    }
}
