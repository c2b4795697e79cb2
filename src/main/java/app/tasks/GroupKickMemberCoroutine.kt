/*
 * Removes a member from a group as a kick or a ban, then announces it with a system message naming
 * the local user, or "Someone" if there is no username. It returns the result of sending that
 * message.
 */
package app.tasks

import com.veldato.GroupMembersActivity
import com.veldato.adapters.GroupMemberItem
import com.veldato.crypto.KeyManager
import com.veldato.services.CrdtGroupManager

class GroupKickMemberCoroutine(
    private val activity: GroupMembersActivity,
    private val groupId: String,
    private val member: GroupMemberItem,
    private val banned: Boolean
) {
    suspend fun run(): Any? {
        val crdtManager = CrdtGroupManager.getInstance(activity)
        // If this removal throws, the announcement is never sent.
        crdtManager.removeMember(groupId, member.pubkeyHex, "Kick", banned)
        val actor = KeyManager.getInstance(activity).username ?: "Someone"
        val verb = if (banned) "banned" else "removed"
        val systemMessage = "$actor $verb ${member.displayName}"

        return crdtManager.sendSystemMessage(groupId, systemMessage)
    }
}
