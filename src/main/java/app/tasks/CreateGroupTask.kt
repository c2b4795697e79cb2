/*
 * Creates a group from the activity's chosen name and icon, queues invitations for any selected
 * contacts, and returns the new group id.
 */
package app.tasks

import com.veldato.CreateGroupActivity
import com.veldato.database.entities.getEd25519PublicKeyBytes
import com.veldato.services.CrdtGroupManager

internal class CreateGroupTask(
    private val groupName: String,
    private val activity: CreateGroupActivity
) {

    suspend fun execute(): String {
        val manager = CrdtGroupManager.getInstance(activity)
        val groupId = manager.createGroup(
            groupName,
            activity.selectedGroupIcon
        )

        if (activity.selectedMembers.isNotEmpty()) {
            // Each invitee is the contact's Ed25519 public key as lowercase two-digit hex, paired
            // with its display name.
            val invitees = activity.selectedMembers.map { contact ->
                contact.getEd25519PublicKeyBytes().joinToString("") { "%02x".format(it) } to contact.displayName
            }
            manager.inviteDispatcher.enqueue(groupId, invitees)
        }

        return groupId
    }
}
