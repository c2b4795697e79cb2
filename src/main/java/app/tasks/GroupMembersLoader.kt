package app.tasks

import android.util.Log
import com.veldato.GroupMembersActivity
import com.veldato.adapters.GroupMemberItem
import com.veldato.services.CrdtGroupManager
import com.veldato.utils.ThemedToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Load group members
 */
internal suspend fun loadGroupMembers(activity: GroupMembersActivity, groupId: String) {
    // Member loading runs on the IO dispatcher
    val result: Pair<List<GroupMemberItem>, String>
    // A load failure shows a toast and returns before any activity state is touched.
    try {
        result = withContext(Dispatchers.IO) { LoadGroupMembersJob(activity, groupId).run() }
    } catch (e: Exception) {
        Log.e("GroupMembers", "Failed to load group members", e)
        ThemedToast.show(activity, "Failed to load members")
        return
    }

    // Apply the result to the UI
    try {
        val (members, currentUserRole) = result

        activity.currentUserRole = currentUserRole
        // The owner and admins come first because false sorts before true, then members are
        // ordered by name.
        activity.allMembers = members.sortedWith(
            compareBy<GroupMemberItem>({ it.role != "Owner" && it.role != "Admin" }, { it.displayName })
        )
        // The filtered list starts as the full list, with no filter applied.
        activity.filteredMembers = activity.allMembers
        activity.memberAdapter.updateMembers(activity.filteredMembers, activity.currentUserRole)

        if (activity.allMembers.isEmpty()) {
            ThemedToast.show(activity, "No members yet")
        }
    } catch (e: Exception) {
        Log.e("GroupMembers", "Failed to load group members", e)
        ThemedToast.show(activity, "Failed to load members")
    }
}

/**
 * Request a members sync.
 */
internal suspend fun syncGroupMembers(activity: GroupMembersActivity, groupId: String) {
    // A failed sync is only logged as a warning; the user sees no toast.
    try {
        withContext(Dispatchers.IO) {
            CrdtGroupManager.getInstance(activity).requestSyncToAllPeers(groupId)
        }
    } catch (e: Exception) {
        Log.w("GroupMembers", "Members sync request failed (non-fatal)", e)
    }
}
