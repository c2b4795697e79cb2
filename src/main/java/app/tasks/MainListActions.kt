/*
 * Turns one MainActivity list callback into a function object: the kind number chosen at
 * construction decides which activity action handles each row item passed to invoke.
 */
package app.tasks

import com.veldato.ContactOptionsActivity
import com.veldato.MainActivity
import com.veldato.models.Chat
import com.veldato.models.Contact
import com.veldato.models.PendingFriendRequest
import com.veldato.utils.ThemedToast
import com.veldato.utils.applySlideInTransition
import com.veldato.utils.startActivityWithSlideAnimation

/** Row callbacks for MainActivity's request, chat, contact and group lists, selected by [kind]. */
class MainListActions(
    private val activity: MainActivity,
    private val kind: Int,
) : (Any?) -> Any? {
    /**
     * Kinds 0 to 2 act on a pending friend request, 3 to 6 on a chat, 7 on a contact, and 8 onward
     * on a group; any kind above 10 or below 0 falls to toggleGroupPin. The argument is cast
     * without a check, so a null or wrongly typed item throws. Kind 7 starts a voice call in call
     * mode and otherwise opens contact options with the id as a Long; kind 8 opens the group chat
     * with a slide-in.
     */
    override fun invoke(p1: Any?): Any? = when (kind) { 0 -> activity.acceptRequest(p1 as PendingFriendRequest); 1 -> activity.rejectRequest(p1 as PendingFriendRequest); 2 -> activity.retryConnection(p1 as PendingFriendRequest); 3 -> activity.handleMessageDownload(p1 as Chat); 4 -> activity.deleteThread(p1 as Chat); 5 -> { val ch = p1 as Chat; ThemedToast.show(activity, "${ch.nickname} muted"); Unit }; 6 -> activity.togglePin(p1 as Chat); 7 -> { val contact = p1 as Contact; val host = activity; if (host.isCallMode) { host.startVoiceCallWithContact(contact) } else { val intent = android.content.Intent(host, ContactOptionsActivity::class.java).apply { putExtra("CONTACT_ID", contact.id.toLong()); putExtra("CONTACT_NAME", contact.name); putExtra("CONTACT_ADDRESS", contact.address) }; host.startActivityWithSlideAnimation(intent) } }; 8 -> { val group = p1 as com.veldato.database.entities.Group; val intent = android.content.Intent(activity, com.veldato.GroupChatActivity::class.java); intent.putExtra("group_id", group.groupId); intent.putExtra("group_name", group.name); activity.startActivity(intent); activity.applySlideInTransition(org.veldato.R.anim.slide_in_right, org.veldato.R.anim.slide_out_left) }; 9 -> activity.toggleGroupMute(p1 as com.veldato.database.entities.Group); 10 -> activity.confirmLeaveGroup(p1 as com.veldato.database.entities.Group); else -> activity.toggleGroupPin(p1 as com.veldato.database.entities.Group)
    }
}
