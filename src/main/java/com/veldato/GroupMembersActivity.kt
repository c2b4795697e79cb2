package com.veldato

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tasks.LoadGroupMembersJob
import app.tasks.MultiTextWatcher
import app.tasks.RemoveMemberCoroutine
import app.tasks.promoteMemberToAdmin
import com.veldato.adapters.GroupMemberItem
import com.veldato.database.entities.Contact
import com.veldato.utils.ThemedToast
import com.veldato.views.AvatarView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.veldato.R

/** The group's members with their roles; admins can remove members and invite contacts. */
class GroupMembersActivity : GroupScreenActivity() {

    var currentUserRole: String? = null
    private var members: List<GroupMemberItem> = emptyList()
    private lateinit var list: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_members)
        list = findViewById(R.id.membersList)
        list.layoutManager = LinearLayoutManager(this)
        findViewById<View>(R.id.backButton).setOnClickListener { finish() }
        findViewById<EditText>(R.id.searchInput).addTextChangedListener(MultiTextWatcher(this, 4))
        loadGroupMembers()
    }

    fun loadGroupMembers() {
        lifecycleScope.launch {
            val (items, role) = withContext(Dispatchers.IO) { LoadGroupMembersJob(this@GroupMembersActivity, groupId).run() }
            members = items
            currentUserRole = role
            show(items)
        }
    }

    fun filterMembers(query: String) {
        val q = query.trim().lowercase()
        show(members.filter { q.isEmpty() || it.displayName.lowercase().contains(q) })
    }

    private fun show(items: List<GroupMemberItem>) {
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(layoutInflater.inflate(R.layout.item_contact, parent, false)) {}

            override fun getItemCount() = items.size

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val item = items[position]
                holder.itemView.findViewById<TextView>(R.id.contactName).text = item.displayName
                holder.itemView.findViewById<TextView>(R.id.contactUsername).text = item.role
                holder.itemView.findViewById<AvatarView>(R.id.contactAvatar).apply {
                    setName(item.displayName)
                    setPhotoBase64(item.profilePhotoBase64)
                }
                holder.itemView.setOnLongClickListener { view ->
                    if (!item.isMe) handleRemove(this@GroupMembersActivity, item.pubkeyHex, view)
                    true
                }
            }
        }
    }

    /** Invites the contacts, when our role allows it. */
    fun addMembersToGroup(groupId: String, contacts: List<Contact>) {
        if (currentUserRole != "Owner" && currentUserRole != "Admin") {
            ThemedToast.show(this, "Only admins can add members")
            return
        }
        val invitees = contacts.map { c ->
            android.util.Base64.decode(c.publicKeyBase64, android.util.Base64.NO_WRAP).joinToString("") { "%02x".format(it) } to c.displayName
        }
        lifecycleScope.launch {
            groupManager.inviteDispatcher.enqueue(groupId, invitees)
            loadGroupMembers()
        }
    }

    companion object {
        @JvmStatic
        fun contactSelector(contact: Contact): Any = contact.displayName.lowercase()

        /** Remove or ban a member (admins only; the group is told), or make them an admin. */
        @JvmStatic
        fun handleRemove(activity: GroupMembersActivity, pubkeyHex: String, view: View) {
            val member = activity.members.firstOrNull { it.pubkeyHex == pubkeyHex } ?: return
            AlertDialog.Builder(activity).setTitle(member.displayName)
                .setItems(arrayOf(R.string.remove_member, R.string.ban_member, R.string.make_admin).map { activity.getString(it) }.toTypedArray()) { _, which ->
                    activity.lifecycleScope.launch {
                        if (which == 2) promoteMemberToAdmin(activity, activity.groupId, member)
                        else RemoveMemberCoroutine(0, activity, which == 1, activity.groupId, member).invokeSuspend()
                    }
                }.show()
        }
    }
}
