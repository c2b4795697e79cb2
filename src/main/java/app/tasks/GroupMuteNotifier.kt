/*
 * Builds a "<me> muted|unmuted <member>" line and sends it to the group as a system message
 * through CrdtGroupManager. For example, "alice muted Bob". It returns whatever sendSystemMessage
 * returns.
 */
package app.tasks

import com.veldato.GroupMembersActivity
import com.veldato.adapters.GroupMemberItem
import com.veldato.crypto.KeyManager
import com.veldato.services.CrdtGroupManager

/** Send a mute/unmute notification as a group system message */
class GroupMuteNotifier(
    private val activity: GroupMembersActivity,
    private val muted: Boolean,
    private val groupId: String,
    private val member: GroupMemberItem,
) {
    suspend operator fun invoke(): Any? {
        val crdtGroupManager = CrdtGroupManager.getInstance(activity)
        // Without a stored username the text starts with "Someone".
        val myUsername = KeyManager.getInstance(activity).username ?: "Someone"
        val action = if (muted) "muted" else "unmuted"
        val systemText = "$myUsername $action ${member.displayName}"
        return crdtGroupManager.sendSystemMessage(groupId, systemText)
    }
}
