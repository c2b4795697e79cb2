/*
 * Lists a group's members in the group member layout, fed by updateMembers with both the members
 * and the viewing user's role. Each bind uses that role to decide whether a row shows Remove, and
 * the viewer's own row hides its action button. Clicks go through GroupMemberClickListener objects
 * to the companion handlers, which call back into the GroupMembersActivity held by the adapter.
 * Row and action taps go to GroupMembersActivity.handleRemove, and Remove launches
 * RemoveMemberCoroutine in the activity's lifecycle scope.
 */
package com.veldato.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.tasks.RemoveMemberCoroutine
import com.veldato.GroupMembersActivity
import com.veldato.views.AvatarView
import kotlinx.coroutines.launch
import org.veldato.R

/**
 * A group's members with their roles. A row or its ⋮ opens the member's actions; Remove, shown to
 * an owner or admin beside the other members (not the owner), removes the member at once.
 */
class GroupMemberAdapter(private val activity: GroupMembersActivity) : RecyclerView.Adapter<GroupMemberAdapter.MemberViewHolder>() {
    /**
     * Empty until the first updateMembers call; each call replaces the whole list.
     */
    private var members: List<GroupMemberItem> = emptyList()
    /**
     * Compared against the exact strings "Owner" and "Admin"; null or any other value hides every
     * Remove button.
     */
    private var currentUserRole: String? = null

    /**
     * Both buttons are looked up once per holder rather than on every bind.
     */
    class MemberViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val actionButton: View = view.findViewById(R.id.memberActionButton)
        val removeButton: View = view.findViewById(R.id.memberRemoveButton)
    }

    /**
     * Every row is redrawn, because a change of role can flip the Remove button on any row; there
     * is no diffing.
     */
    fun updateMembers(members: List<GroupMemberItem>, currentUserRole: String?) {
        this.members = members
        this.currentUserRole = currentUserRole
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MemberViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_group_member, parent, false))

    override fun getItemCount() = members.size

    override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
        val item = members[position]
        holder.itemView.findViewById<TextView>(R.id.contactName).text = item.displayName
        // For example, a muted admin shows as "Admin · muted".
        holder.itemView.findViewById<TextView>(R.id.contactUsername).text = if (item.isMuted) "${item.role} · muted" else item.role
        holder.itemView.findViewById<AvatarView>(R.id.contactAvatar).apply {
            setName(item.displayName)
            setPhotoBase64(item.profilePhotoBase64)
        }
        // True only when the viewer is Owner or Admin, the row is someone else, and that member is
        // not the Owner; an Admin viewing another Admin gets Remove, but an Admin viewing the
        // Owner does not.
        val manages = (currentUserRole == "Owner" || currentUserRole == "Admin") && !item.isMe && item.role != "Owner"
        // Other members' rows show the action button whatever the viewer's role; only the Remove
        // button depends on it.
        holder.actionButton.visibility = if (item.isMe) View.GONE else View.VISIBLE
        holder.removeButton.visibility = if (manages) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener(GroupMemberClickListener(this, holder, item, 0))
        holder.actionButton.setOnClickListener(GroupMemberClickListener(this, holder, item, 1))
        holder.removeButton.setOnClickListener(GroupMemberClickListener(this, holder, item, 2))
    }

    companion object {
        @JvmStatic
        fun onMemberRowClick(adapter: GroupMemberAdapter, holder: MemberViewHolder, item: GroupMemberItem, view: View) {
            // A tap on the viewer's own row does nothing.
            if (!item.isMe) GroupMembersActivity.handleRemove(adapter.activity, item.pubkeyHex, view)
        }

        /**
         * There is no isMe check here, because the bind hides this button on the viewer's own row.
         */
        @JvmStatic
        fun onMemberActionClick(adapter: GroupMemberAdapter, holder: MemberViewHolder, item: GroupMemberItem, view: View) =
            GroupMembersActivity.handleRemove(adapter.activity, item.pubkeyHex, view)

        @JvmStatic
        fun onMemberRemoveClick(adapter: GroupMemberAdapter, holder: MemberViewHolder, item: GroupMemberItem, view: View) {
            val activity = adapter.activity
            // Runs in the activity's lifecycleScope, so the removal is cancelled if the activity
            // is destroyed first; nothing asks for confirmation before it starts.
            activity.lifecycleScope.launch { RemoveMemberCoroutine(0, activity, false, activity.groupId, item).invokeSuspend() }
        }
    }
}
