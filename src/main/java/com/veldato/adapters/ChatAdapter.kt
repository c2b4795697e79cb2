package com.veldato.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.tasks.MainListActions
import com.veldato.MainActivity
import com.veldato.models.Chat
import com.veldato.views.AvatarView
import org.veldato.R

/**
 * The chats list: name, last message preview, time and unread badge per row. A tap opens the chat
 * (or downloads the waiting message of a contact listed for pings alone); the action button offers
 * the row's actions.
 */
class ChatAdapter(
    private val chats: List<Chat>,
    private val onChatClick: (Chat) -> Unit,
    private val onSendToCell: (Chat) -> Unit,
    private val onSendToTrusted: (Chat) -> Unit,
    private val onPayAgain: (Chat) -> Unit,
    private val onDelete: (Chat) -> Unit,
) : RecyclerView.Adapter<ChatAdapter.ChatViewHolder>() {

    /** While the list scrolls, row taps are ignored so a fling does not open a chat. */
    @Volatile
    var isScrolling = false
        private set

    class ChatViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.chatName)
        val preview: TextView = view.findViewById(R.id.chatPreview)
        val time: TextView = view.findViewById(R.id.chatTime)
        val badge: TextView = view.findViewById(R.id.unreadBadge)
        val avatar: AvatarView = view.findViewById(R.id.chatAvatar)
        val action: View = view.findViewById(R.id.chatActionButton)
    }

    fun setScrolling(scrolling: Boolean) {
        isScrolling = scrolling
    }

    fun setListIsScrolling(scrolling: Boolean) = setScrolling(scrolling)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ChatViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_chat, parent, false))

    override fun getItemCount() = chats.size

    override fun onBindViewHolder(holder: ChatViewHolder, position: Int) {
        val chat = chats[position]
        holder.name.text = if (chat.isPinned) "📌 ${chat.nickname}" else chat.nickname
        holder.preview.text = if (chat.isSentByMe && chat.lastMessage != null) "You: ${chat.lastMessage}" else chat.lastMessage ?: ""
        holder.time.text = chat.time
        holder.badge.text = chat.unreadCount.toString()
        holder.badge.visibility = if (chat.unreadCount > 0) View.VISIBLE else View.GONE
        holder.avatar.setName(chat.nickname)
        if (chat.profilePhotoBase64 != null) holder.avatar.setPhotoBase64(chat.profilePhotoBase64) else holder.avatar.clearPhoto()
        holder.itemView.setOnClickListener(ChatClickListener(this, holder, chat, 0))
        holder.action.setOnClickListener(ChatClickListener(this, holder, chat, 1))
        holder.itemView.setOnLongClickListener { view ->
            ChatClickListener(this, holder, chat, 2).onClick(view)
            true
        }
    }

    companion object {
        @JvmStatic
        fun onChatRowClick(adapter: ChatAdapter, holder: ChatViewHolder, chat: Chat, view: View) {
            if (adapter.isScrolling) return
            // A contact listed for waiting pings alone ("New message") has its message downloaded (3).
            if (!chat.isGroup && chat.lastMessageTimestamp == 0L) MainListActions(view.context as MainActivity, 3).invoke(chat)
            else adapter.onChatClick(chat)
        }

        /** The row's actions: add to a cell (a new group), mark as trusted, pay again, delete, pin, mute. */
        @JvmStatic
        fun onChatActionClick(adapter: ChatAdapter, holder: ChatViewHolder, chat: Chat, view: View) {
            val menu = PopupMenu(view.context, view)
            menu.menu.add(0, 4, 4, if (chat.isPinned) "Unpin" else "Pin")
            // A pinned group listed here offers Unpin alone; its other actions are on the groups tab.
            if (!chat.isGroup) {
                menu.menu.add(0, 0, 0, "Add to a cell")
                menu.menu.add(0, 1, 1, "Trusted contact")
                menu.menu.add(0, 2, 2, "Pay again")
                menu.menu.add(0, 3, 3, "Delete")
                menu.menu.add(0, 5, 5, "Mute")
            }
            menu.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    0 -> adapter.onSendToCell(chat)
                    1 -> adapter.onSendToTrusted(chat)
                    2 -> adapter.onPayAgain(chat)
                    3 -> adapter.onDelete(chat)
                    // The list lives on the main screen, whose shared actions pin (6) and mute (5).
                    else -> MainListActions(view.context as MainActivity, if (item.itemId == 4) 6 else 5).invoke(chat)
                }
                true
            }
            menu.show()
        }

        @JvmStatic
        fun onChatDeleteClick(adapter: ChatAdapter, holder: ChatViewHolder, chat: Chat, view: View) {
            if (!chat.isGroup) adapter.onDelete(chat)
        }
    }
}
