/*
 * Counts the members of a group who have accepted and are not removed, using the CrdtGroupManager
 * instance for the activity.
 */
package app.tasks

import com.veldato.GroupChatActivity

internal class GroupMemberCounter(
    private val activity: GroupChatActivity,
    private val groupId: String
) {
    suspend fun count(): Int {
        val allMembers = com.veldato.services.CrdtGroupManager.getInstance(activity).queryMembers(groupId)
        return allMembers.count { it.accepted && !it.removed }
    }
}
