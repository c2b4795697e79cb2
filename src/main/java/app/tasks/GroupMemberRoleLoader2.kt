package app.tasks

import com.veldato.EditAdminRightsActivity
import com.veldato.services.CrdtGroupManager

/**
 * GroupMemberRoleLoader2 - loads the current role, admin rights and custom title
 * of a group member for EditAdminRightsActivity.
 *
 * Falls back to "Member" when the member is not found or has no role.
 */
class GroupMemberRoleLoader2(
    private val activity: EditAdminRightsActivity,
    private val groupId: String,
    private val pubkeyHex: String
) {

    suspend fun load(): Triple<String, CrdtGroupManager.AdminRights?, String?> {
        val crdt = CrdtGroupManager.getInstance(activity)
        val members = crdt.queryMembers(groupId)
        // Matches on the exact hex string, so a key in different letter case counts as not found;
        // if the list has duplicates, the first one wins.
        val current = members.firstOrNull { it.pubkeyHex == pubkeyHex }

        // Return role, rights, title as Triple
        return Triple(
            current?.role ?: "Member",
            current?.adminRights,
            current?.customTitle
        )
    }
}
