/*
 * Unbans a member by their hex public key, then announces it with a system message such as "alice
 * unbanned Bob". The message is sent only after unbanMember returns without throwing.
 */
package app.tasks

import com.veldato.BannedUsersActivity
import com.veldato.crypto.KeyManager
import com.veldato.services.CrdtGroupManager

/** Unban the selected member and send a system message */
class UnbanMemberAction(
    private val self: BannedUsersActivity,
    private val groupId: String,
    private val person: BannedEntry,
) {
    suspend operator fun invoke(): Any? {
        val mgr = CrdtGroupManager.getInstance(self)
        mgr.unbanMember(groupId, person.pubkeyHex)

        // Send system message
        val myName = KeyManager.getInstance(self).username ?: "Someone"
        val msg = "$myName unbanned ${person.displayName}"
        return mgr.sendSystemMessage(groupId, msg)
    }
}
