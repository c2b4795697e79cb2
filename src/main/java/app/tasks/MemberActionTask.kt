/*
 * Handles two member actions from the members screen. Promotion first runs an admin-rights check
 * on the IO dispatcher, then either shows a toast or opens EditAdminRightsActivity for the member.
 * Reinvite runs GroupMemberReinviteTask on IO and reports the outcome in a toast.
 */
package app.tasks

import android.content.Intent
import android.util.Log
import com.veldato.EditAdminRightsActivity
import com.veldato.GroupMembersActivity
import com.veldato.adapters.GroupMemberItem
import com.veldato.utils.ThemedToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun promoteMemberToAdmin(
    activity: GroupMembersActivity,
    groupId: String,
    item: GroupMemberItem,
) {
    // Only owners or admins with the add-admins right may promote.
    val canPromote =
        withContext(Dispatchers.IO) {
            // The permission check runs off the calling thread, and its result returns to the
            // caller's dispatcher.
            AdminRightsCheck(activity, groupId).check()
        }
    if (!canPromote) {
        ThemedToast.show(activity, "Only owners and admins with 'Add Admins' right can promote")
        // A denied check ends here, and no screen is opened.
        return
    }

    // The editor gets the group id, the member's pubkey hex and the display name as extras.
    Intent(activity, EditAdminRightsActivity::class.java).apply {
        putExtra("group_id", groupId)
        putExtra("member_pubkey_hex", item.pubkeyHex)
        putExtra("member_display_name", item.displayName)
    }.also { activity.startActivity(it) }
}

internal suspend fun reinviteMember(
    activity: GroupMembersActivity,
    groupId: String,
    item: GroupMemberItem,
) {
    try {
        withContext(Dispatchers.IO) {
            // Any exception thrown by the task reaches the catch below.
            GroupMemberReinviteTask(activity, groupId, item).run()
        }
        ThemedToast.show(activity, "Reinvite sent to ${item.displayName}")
    } catch (e: Exception) {
        Log.e("GroupMembers", "Reinvite failed", e)
        // A failure without a message shows "null" in the toast.
        ThemedToast.show(activity, "Reinvite failed: ${e.message}")
    }
}
