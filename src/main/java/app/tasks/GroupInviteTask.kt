/*
 * Invites contacts into a group one after another, passing each contact's Ed25519 public key as
 * lowercase hex and waiting 800 ms between invites but not after the last one.
 */
package app.tasks

import com.veldato.GroupChatActivity
import com.veldato.database.entities.Contact
import com.veldato.database.entities.ed25519PublicKeyBytes
import com.veldato.services.CrdtGroupManager
import kotlinx.coroutines.delay

// Invites each contact into the group, pausing 800 ms between invites.

class GroupInviteTask(private val ctx: GroupChatActivity, private val memberPubkeys: List<Contact>, private val groupId: String) {
    suspend fun run(): Unit {
        val cgm = CrdtGroupManager.getInstance(ctx)
        for ((index, contact) in memberPubkeys.withIndex()) {
            // Each byte becomes two hex digits, so byte 0x0a gives "0a".
            val pubHex = contact.ed25519PublicKeyBytes.joinToString(""){ "%02x".format(it) }
            cgm.inviteMember(groupId, pubHex)
            contact.displayName
            // With three contacts, the pause runs only after indexes 0 and 1.
            if (index < memberPubkeys.size - 1) {
                delay(800)
            }
        }
    }
}
