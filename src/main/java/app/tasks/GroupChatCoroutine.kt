/*
 * Loads what the group chat screen needs in one suspend call: the stored group row, our own member
 * row and the group's messages from the activity's group manager, mapped to adapter rows and
 * sorted by the activity's message selector.
 */
package app.tasks

import com.veldato.GroupChatActivity
import com.veldato.ui.adapters.GroupChatMessage

/** What the group chat shows: the invite state, whether we may send, and the messages in order. */
class GroupChatCoroutine(val isPendingInvite: Boolean, val canSend: Boolean, val messageList: List<GroupChatMessage>) {

    companion object {
        suspend fun load(activity: GroupChatActivity, groupId: String): GroupChatCoroutine {
            val group = activity.database.groupDao().getGroupById(groupId)
            val manager = activity.groupManager
            val me = manager.queryMembers(groupId).firstOrNull { it.pubkeyHex == activity.myPubkeyHexValue }
            // Admins may always send; other members may send only when they are accepted, not
            // removed, and allowed by the group's metadata.
            val canSend = me != null && me.accepted && !me.removed && (me.isAdmin || manager.queryMetadata(groupId).effectiveAllowSend())
            val messages = manager.fetchMessages(groupId).map {
                GroupChatMessage(it.messageId, it.authorPubkeyHex, it.authorName, it.text, it.timestamp, it.isMine, it.isSystem)
            }.sortedBy { GroupChatActivity.messageSelector(it) as Long }
            return GroupChatCoroutine(group?.isPendingInvite == true, canSend, messages)
        }
    }
}
