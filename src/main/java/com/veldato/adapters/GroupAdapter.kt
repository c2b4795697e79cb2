/*
 * Binds a fixed list of groups into rows of the chat item layout: name with a pin prefix when
 * pinned, a preview that falls back to the member count, a mute label, an unread badge and an
 * avatar. Taps reach the constructor's callbacks through the companion handlers, which get the
 * adapter and the group bound to the row. The owner reports scrolling through setListIsScrolling,
 * and while that flag is on, row taps are dropped. The adapter only reads the list it is given and
 * never refreshes it.
 */
package com.veldato.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veldato.database.entities.Group
import com.veldato.views.AvatarView
import org.veldato.R

/** The groups list: name, member count, last message or invite state; the action button offers mute, pin, leave. */
class GroupAdapter(
    private val groups: List<GroupWithMemberCount>,
    private val onOpen: (Group) -> Unit,
    private val onMute: (Group) -> Unit,
    private val onLeave: (Group) -> Unit,
    private val onPin: (Group) -> Unit,
) : RecyclerView.Adapter<GroupAdapter.GroupViewHolder>() {

    /**
     * When lastMessage is null, the preview shows the count instead, e.g. memberCount 5 gives "5
     * members".
     */
    data class GroupWithMemberCount(val group: Group, val memberCount: Int, val lastMessage: String?)

    class GroupViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Volatile, so a write made on one thread is seen by the read in onGroupRowClick on another.
     */
    @Volatile
    private var scrolling = false

    /**
     * While this is true, only row taps are ignored; the action button and its menu still work.
     */
    fun setListIsScrolling(isScrolling: Boolean) {
        scrolling = isScrolling
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        GroupViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_chat, parent, false))

    override fun getItemCount() = groups.size

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        val item = groups[position]
        val group = item.group
        // A pinned group named "Family" shows as "📌 Family"; an unpinned one shows the bare name.
        holder.itemView.findViewById<TextView>(R.id.chatName).text = (if (group.isPinned) "📌 " else "") + group.name
        holder.itemView.findViewById<TextView>(R.id.chatPreview).text = item.lastMessage ?: "${item.memberCount} members"
        holder.itemView.findViewById<TextView>(R.id.chatTime).text = if (group.isMuted) "muted" else ""
        // The text is always set, but the badge is hidden unless the count is above zero, so 0
        // never shows.
        holder.itemView.findViewById<TextView>(R.id.unreadBadge).apply {
            text = group.unreadCount.toString()
            visibility = if (group.unreadCount > 0) View.VISIBLE else View.GONE
        }
        holder.itemView.findViewById<AvatarView>(R.id.chatAvatar).apply {
            setName(group.name)
            // A null or empty icon clears the photo, so a recycled row does not keep the previous
            // group's picture.
            if (group.groupIcon.isNullOrEmpty()) clearPhoto() else setPhotoBase64(group.groupIcon)
        }
        // Listeners are replaced on every bind so a recycled row acts on its current group; the
        // row and the action button get the same adapter, holder and group, with the numbers 0 and
        // 1.
        holder.itemView.setOnClickListener(GroupClickListener(this, holder, group, 0))
        holder.itemView.findViewById<View>(R.id.chatActionButton).setOnClickListener(GroupClickListener(this, holder, group, 1))
    }

    companion object {
        @JvmStatic
        fun onGroupRowClick(adapter: GroupAdapter, holder: GroupViewHolder, group: Group, view: View) {
            // Opening is the only row action, and it is skipped while the scrolling flag is set.
            if (!adapter.scrolling) adapter.onOpen(group)
        }

        @JvmStatic
        fun onGroupActionClick(adapter: GroupAdapter, holder: GroupViewHolder, group: Group, view: View) {
            // The menu is built fresh on each tap, but its labels come from the Group captured at
            // bind time, so they reflect the row's state when it was last bound.
            val menu = PopupMenu(view.context, view)
            menu.menu.add(0, 0, 0, if (group.isMuted) "Unmute" else "Mute")
            menu.menu.add(0, 1, 1, if (group.isPinned) "Unpin" else "Pin")
            menu.menu.add(0, 2, 2, "Leave group")
            // Item ids 0, 1 and 2 are set above; any id other than 0 or 1 falls to leave.
            // Returning true marks the click as handled.
            menu.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    0 -> adapter.onMute(group)
                    1 -> adapter.onPin(group)
                    else -> adapter.onLeave(group)
                }
                true
            }
            menu.show()
        }

        /**
         * Calls onLeave directly, with no menu or confirmation step in between.
         */
        @JvmStatic
        fun onGroupDeleteClick(adapter: GroupAdapter, holder: GroupViewHolder, group: Group, view: View) = adapter.onLeave(group)
    }
}
