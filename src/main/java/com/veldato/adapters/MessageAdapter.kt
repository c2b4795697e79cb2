package com.veldato.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.veldato.database.entities.Message
import org.veldato.R
import java.text.DateFormat
import java.util.Date

/**
 * A conversation's rows: messages (sent ones on the right, with their delivery state) and pings
 * waiting to be downloaded. Text is decrypted for display by the given function.
 */
class MessageAdapter(
    private val contactName: String,
    private val decrypt: (Message) -> String,
    private val onPendingPingClick: (ChatListItem.PendingPingItem) -> Unit,
) : ListAdapter<ChatListItem, RecyclerView.ViewHolder>(DIFF) {

    private var reactionSummaries: Map<String, String> = emptyMap()
    private var swipedPosition = RecyclerView.NO_POSITION

    init {
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long = getItem(position).stableId

    fun updateMessages(messages: List<Message>, pendingPings: List<com.veldato.database.entities.PingInbox>) {
        submitList(messages.map { ChatListItem.MessageItem(it, reactionSummaries[it.messageId]) } + pendingPings.map { ChatListItem.PendingPingItem(it) })
    }

    /** The pings still waiting to be downloaded, listed after the messages. */
    var pendingPings: List<com.veldato.database.entities.PingInbox> = emptyList()

    /** Pinned messages first, then the rest and the waiting pings; onCommitted runs once the list shows them. */
    fun updateMessages(pinned: List<Message>, messages: List<Message>, isSelectionActive: Boolean, onCommitted: Runnable) {
        submitList(
            (pinned + messages).map { ChatListItem.MessageItem(it, reactionSummaries[it.messageId]) } + pendingPings.map { ChatListItem.PendingPingItem(it) },
            onCommitted
        )
    }

    fun setReactionSummaries(summaries: Map<String, String>) {
        reactionSummaries = summaries
        submitList(currentList.map { if (it is ChatListItem.MessageItem) it.copy(reactionSummary = summaries[it.message.messageId]) else it })
    }

    fun hasMessageId(messageId: String): Boolean =
        currentList.any { it is ChatListItem.MessageItem && it.message.messageId == messageId }

    /** A swiped row (for reply) springs back when the list starts to scroll. */
    fun resetSwipeState() {
        val position = swipedPosition
        swipedPosition = RecyclerView.NO_POSITION
        if (position != RecyclerView.NO_POSITION) notifyItemChanged(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_group_message, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        when (val item = getItem(position)) {
            is ChatListItem.MessageItem -> {
                val message = item.message
                view.findViewById<TextView>(R.id.senderText).text = if (message.isSentByMe) "" else contactName
                // Photos, voice messages and stickers keep their content in a file or asset, not in the text.
                val text = when (message.messageType) {
                    "IMAGE" -> view.context.getString(R.string.photo)
                    "VOICE" -> view.context.getString(R.string.voice_message) + " (${message.voiceDuration ?: 0}s)"
                    "STICKER" -> view.context.getString(R.string.sticker)
                    else -> decrypt(message)
                }
                view.findViewById<TextView>(R.id.messageText).text = text + (item.reactionSummary?.let { "\n$it" } ?: "")
                val state = if (!message.isSentByMe) "" else when {
                    message.messageDelivered -> " ✓✓"
                    message.pingDelivered -> " ✓"
                    else -> " …"
                }
                view.findViewById<TextView>(R.id.timeText).text = DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(message.timestamp)) + state
                view.textAlignment = if (message.isSentByMe) View.TEXT_ALIGNMENT_VIEW_END else View.TEXT_ALIGNMENT_VIEW_START
                view.setOnClickListener(null)
            }
            is ChatListItem.PendingPingItem -> {
                view.findViewById<TextView>(R.id.senderText).text = contactName
                view.findViewById<TextView>(R.id.messageText).text = "New message — tap to download"
                view.findViewById<TextView>(R.id.timeText).text = ""
                view.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                view.setOnClickListener { onPendingPingClick(item) }
            }
        }
    }

    companion object {
        /** The latest SOL price in USD, shared by the payment rows. */
        @JvmStatic
        var cachedSolPrice: Double = 0.0

        private val DIFF = object : DiffUtil.ItemCallback<ChatListItem>() {
            override fun areItemsTheSame(a: ChatListItem, b: ChatListItem) = a.stableId == b.stableId
            override fun areContentsTheSame(a: ChatListItem, b: ChatListItem) = a == b
        }
    }
}
