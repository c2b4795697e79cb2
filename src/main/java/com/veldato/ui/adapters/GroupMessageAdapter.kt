/*
 * Sorts each GroupChatMessage into one of five view types and fills the sender, body and time on
 * bind. All types inflate the same item_group_message layout, so only the holder class differs.
 * System messages are built as ReceivedMessageViewHolder and get no click listeners. DIFF matches
 * items by messageId and compares their content by data equality.
 */
package com.veldato.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import org.veldato.R
import java.text.DateFormat
import java.util.Date

/** Group chat lines: received and sent messages (stickers show their name), and system notices. */
class GroupMessageAdapter(
    private val onMessageClick: (GroupChatMessage) -> Unit,
    private val onMessageLongClick: (GroupChatMessage) -> Unit,
) : ListAdapter<GroupChatMessage, RecyclerView.ViewHolder>(DIFF) {

    /**
     * Order matters: isSystem wins even when a stickerPath is set, and sticker versus text is
     * decided before isMine. Example: isSystem false, stickerPath "s/cat.webp", isMine true gives
     * TYPE_STICKER_SENT (3).
     */
    override fun getItemViewType(position: Int): Int {
        val message = getItem(position)
        return when {
            message.isSystem -> TYPE_SYSTEM
            message.stickerPath != null -> if (message.isMine) TYPE_STICKER_SENT else TYPE_STICKER_RECEIVED
            else -> if (message.isMine) TYPE_SENT else TYPE_RECEIVED
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_group_message, parent, false)
        // TYPE_SYSTEM (4) and TYPE_RECEIVED (0) both fall to the else branch.
        return when (viewType) {
            TYPE_SENT -> SentMessageViewHolder(view)
            TYPE_STICKER_RECEIVED -> StickerReceivedMessageViewHolder(view)
            TYPE_STICKER_SENT -> StickerSentMessageViewHolder(view)
            else -> ReceivedMessageViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val message = getItem(position)
        val view = holder.itemView
        // The sender's name appears only on other members' non-system messages.
        view.findViewById<TextView>(R.id.senderText).text = if (message.isMine || message.isSystem) "" else message.senderName
        // A sticker shows its file name: "stickers/cat.webp" becomes "cat.webp". A path without
        // '/' is shown whole.
        view.findViewById<TextView>(R.id.messageText).text = message.stickerPath?.substringAfterLast('/') ?: message.text
        // The timestamp is read as epoch milliseconds and shown in the default locale's short time
        // format.
        view.findViewById<TextView>(R.id.timeText).text = DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(message.timestamp))
        view.textAlignment = if (message.isMine) View.TEXT_ALIGNMENT_VIEW_END else View.TEXT_ALIGNMENT_VIEW_START
        if (!message.isSystem) {
            view.setOnClickListener(GroupMessageClickListener(onMessageClick, message, holder.clickOpcode()))
            view.setOnLongClickListener(GroupMessageLongClickListener(onMessageLongClick, message, holder.clickOpcode()))
        }
    }

    /**
     * Maps the holder class to 0 to 3, the same numbers as TYPE_RECEIVED through
     * TYPE_STICKER_SENT. StickerSentMessageViewHolder, like any other class, gives 3.
     */
    private fun RecyclerView.ViewHolder.clickOpcode() = when (this) {
        is ReceivedMessageViewHolder -> 0
        is SentMessageViewHolder -> 1
        is StickerReceivedMessageViewHolder -> 2
        else -> 3
    }

    class ReceivedMessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        companion object {
            @JvmStatic fun onMessageClick(action: (GroupChatMessage) -> Unit, message: GroupChatMessage, view: View) = action(message)
            /**
             * Returns true, which is how a long-click handler reports the press as consumed.
             */
            @JvmStatic fun onMessageLongClick(action: (GroupChatMessage) -> Unit, message: GroupChatMessage, view: View): Boolean { action(message); return true }
        }
    }

    class SentMessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        companion object {
            @JvmStatic fun onMessageClick(action: (GroupChatMessage) -> Unit, message: GroupChatMessage, view: View) = action(message)
            @JvmStatic fun onMessageLongClick(action: (GroupChatMessage) -> Unit, message: GroupChatMessage, view: View): Boolean { action(message); return true }
        }
    }

    class StickerReceivedMessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        companion object {
            @JvmStatic fun onMessageClick(action: (GroupChatMessage) -> Unit, message: GroupChatMessage, view: View) = action(message)
            @JvmStatic fun onMessageLongClick(action: (GroupChatMessage) -> Unit, message: GroupChatMessage, view: View): Boolean { action(message); return true }
        }
    }

    class StickerSentMessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        companion object {
            @JvmStatic fun onMessageClick(action: (GroupChatMessage) -> Unit, message: GroupChatMessage, view: View) = action(message)
            @JvmStatic fun onMessageLongClick(action: (GroupChatMessage) -> Unit, message: GroupChatMessage, view: View): Boolean { action(message); return true }
        }
    }

    companion object {
        /**
         * These numbers double as the values that clickOpcode passes to the listeners for the four
         * message types.
         */
        private const val TYPE_RECEIVED = 0
        private const val TYPE_SENT = 1
        private const val TYPE_STICKER_RECEIVED = 2
        private const val TYPE_STICKER_SENT = 3
        private const val TYPE_SYSTEM = 4

        private val DIFF = object : DiffUtil.ItemCallback<GroupChatMessage>() {
            override fun areItemsTheSame(a: GroupChatMessage, b: GroupChatMessage) = a.messageId == b.messageId
            override fun areContentsTheSame(a: GroupChatMessage, b: GroupChatMessage) = a == b
        }
    }
}
