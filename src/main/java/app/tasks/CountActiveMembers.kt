/*
 * Counts a group's members by querying the shared CRDT group manager and skipping every entry
 * whose removed flag is set.
 */
package app.tasks

import com.veldato.GroupChatActivity
import com.veldato.services.CrdtGroupManager

/**
 * Count active (non-removed) members for a group.
 */
internal suspend fun countActiveMembers(activity: GroupChatActivity, groupId: String): Int {
        val crdtManager = CrdtGroupManager.getInstance(activity)
        return crdtManager.queryMembers(groupId).count { !it.removed }
    }
