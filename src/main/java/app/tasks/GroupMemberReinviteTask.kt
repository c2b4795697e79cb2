/*
 * Re-sends a group invite to one member, identified by the member item's hex device id rather than
 * by a public key.
 */
package app.tasks

import com.veldato.GroupMembersActivity
import com.veldato.adapters.GroupMemberItem
import com.veldato.services.CrdtGroupManager

// Re-invites a group member by device id.

class GroupMemberReinviteTask(
    private val ctx: GroupMembersActivity,
    private val gid: String,
    private val member: GroupMemberItem,
) {
    suspend fun run() {
        CrdtGroupManager.getInstance(ctx).reinviteMember(gid, member.deviceIdHex)
    }
}
