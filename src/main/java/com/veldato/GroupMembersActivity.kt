/*
 * Shows the group's members with their roles, filters them by name, and passes invites and
 * per-member actions to the group tasks. allMembers holds the full list and filteredMembers holds
 * what the adapter shows. filterMembers derives the second list from the first and hands it over
 * with currentUserRole. The list is reloaded in every onResume, and contacts picked on
 * AddGroupMembersActivity come back through the pickContacts launcher. A member's menu offers
 * remove, ban, promote, mute and, for members who have not accepted, reinvite.
 */
package com.veldato

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tasks.AsyncTaskLambda
import app.tasks.loadGroupMembers
import app.tasks.MultiTextWatcher
import app.tasks.syncGroupMembers
import app.tasks.RemoveMemberCoroutine
import app.tasks.promoteMemberToAdmin
import app.tasks.reinviteMember
import com.veldato.adapters.GroupMemberAdapter
import com.veldato.adapters.GroupMemberItem
import com.veldato.database.entities.Contact
import com.veldato.utils.ThemedToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.veldato.R

/** The group's members with their roles; admins can remove members and invite contacts. */
class GroupMembersActivity : GroupScreenActivity() {

    /**
     * Null until a load sets it; addMembersToGroup treats null like any role other than Owner or
     * Admin.
     */
    var currentUserRole: String? = null
    var allMembers: List<GroupMemberItem> = emptyList()
    var filteredMembers: List<GroupMemberItem> = emptyList()
    val memberAdapter = GroupMemberAdapter(this)
    private lateinit var list: RecyclerView
    /**
     * Registered as a field so it exists before the activity starts, which
     * registerForActivityResult requires.
     */
    private val pickContacts = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { handleActivityResult(this, it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_members)
        list = findViewById(R.id.membersList)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = memberAdapter
        findViewById<View>(R.id.backButton).setOnClickListener { finish() }
        findViewById<EditText>(R.id.searchInput).addTextChangedListener(MultiTextWatcher(this, 4))
        findViewById<View>(R.id.addMembersButton).setOnClickListener {
            pickContacts.launch(Intent(this, AddGroupMembersActivity::class.java).putExtra("group_id", groupId))
        }
        // Invites sent from here report when their batch is done.
        lifecycleScope.launch { AsyncTaskLambda(groupManager, this@GroupMembersActivity, groupId, 12).invoke(this) }
        // The members ask for the ops this phone lacks.
        lifecycleScope.launch { syncGroupMembers(this@GroupMembersActivity, groupId) }
    }

    /** Listed again whenever the screen shows, as the rights editor opened from it changes roles. */
    override fun onResume() {
        super.onResume()
        loadGroupMembers()
    }

    fun loadGroupMembers() {
        lifecycleScope.launch { loadGroupMembers(this@GroupMembersActivity, groupId) }
    }

    fun filterMembers(query: String) {
        val q = query.trim().lowercase()
        // For example, the query " An " becomes "an" and keeps "Anna" and "Dan"; an empty or blank
        // query keeps every member.
        filteredMembers = allMembers.filter { q.isEmpty() || it.displayName.lowercase().contains(q) }
        memberAdapter.updateMembers(filteredMembers, currentUserRole)
    }

    /** Invites the contacts, when our role allows it. */
    fun addMembersToGroup(groupId: String, contacts: List<Contact>) {
        // Checked against the role held now, so a call made before the first load is refused.
        if (currentUserRole != "Owner" && currentUserRole != "Admin") {
            ThemedToast.show(this, "Only admins can add members")
            return
        }
        // Each contact's Base64 key becomes lowercase hex paired with its name; "AQI=" decodes to
        // bytes 1 and 2 and gives "0102". A malformed key makes Base64.decode throw
        // IllegalArgumentException here, before any invite is queued.
        val invitees = contacts.map { c ->
            android.util.Base64.decode(c.publicKeyBase64, android.util.Base64.NO_WRAP).joinToString("") { "%02x".format(it) } to c.displayName
        }
        // The batch is reported by whichever open screen's collector takes it first, so this screen refreshes itself.
        lifecycleScope.launch {
            withContext(Dispatchers.IO) { groupManager.inviteDispatcher.enqueue(groupId, invitees) }
            loadGroupMembers()
        }
    }

    companion object {
        /**
         * Gives a lowercased display name, so names that differ only in case produce equal keys.
         */
        @JvmStatic
        fun contactSelector(contact: Contact): Any = contact.displayName.lowercase()

        /** The contacts picked on AddGroupMembersActivity are invited. */
        @JvmStatic
        fun handleActivityResult(activity: GroupMembersActivity, result: ActivityResult) {
            // Returns when the picker gave no data or no id array, as happens when the user backs
            // out.
            val ids = result.data?.getLongArrayExtra(AddGroupMembersActivity.SELECTED_CONTACT_IDS) ?: return
            // toSet drops any id that appears twice.
            activity.lifecycleScope.launch { AsyncTaskLambda(activity, ids.toSet(), activity.groupId, 11).invoke(this) }
        }

        /**
         * Remove or ban a member (admins only; the group is told), make them an admin, mute them here (the group is told),
         * or invite again one who has not accepted.
         */
        @JvmStatic
        fun handleRemove(activity: GroupMembersActivity, pubkeyHex: String, view: View) {
            // Looked up in allMembers, not the filtered list; nothing opens if the key is no
            // longer there.
            val member = activity.allMembers.firstOrNull { it.pubkeyHex == pubkeyHex } ?: return
            val mute = if (member.isMuted) R.string.unmute_member else R.string.mute_member
            // Item positions are 0 remove, 1 ban, 2 make admin, 3 mute or unmute, and 4 reinvite,
            // which is present only while the member has not accepted. The which checks below
            // depend on this order, and positions 0 and 1 both reach RemoveMemberCoroutine with
            // mode 0, the ban flag being which == 1.
            val actions = listOf(R.string.remove_member, R.string.ban_member, R.string.make_admin, mute) + if (member.accepted) emptyList() else listOf(R.string.reinvite_member)
            AlertDialog.Builder(activity).setTitle(member.displayName)
                .setItems(actions.map { activity.getString(it) }.toTypedArray()) { _, which ->
                    activity.lifecycleScope.launch {
                        if (which == 4) reinviteMember(activity, activity.groupId, member)
                        else if (which == 3) {
                            // Mode 0 is MODE_PRIVATE, and the key is "mute_" + group id + "_" +
                            // public key. The stored value is the inverse of the member's current
                            // state, and RemoveMemberCoroutine gets the same value.
                            activity.getSharedPreferences("group_member_mute", 0).edit()
                                .putBoolean("mute_" + activity.groupId + "_" + member.pubkeyHex, !member.isMuted).apply()
                            RemoveMemberCoroutine(1, activity, !member.isMuted, activity.groupId, member).invokeSuspend()
                        } else if (which == 2) promoteMemberToAdmin(activity, activity.groupId, member)
                        else RemoveMemberCoroutine(0, activity, which == 1, activity.groupId, member).invokeSuspend()
                    }
                }.show()
        }
    }
}
