/*
 * Reads a group's metadata and finds the current user's role among its members, falling back to
 * "Member" when the user is not an accepted, unremoved member.
 */
package app.tasks

import com.veldato.GroupPermissionsActivity
import com.veldato.crypto.KeyManager
import com.veldato.services.CrdtGroupManager

class MemberRoleLoader(
    private val activity: GroupPermissionsActivity,
    private val groupId: String
) {
    suspend fun load(): Pair<CrdtGroupManager.CrdtMetadata?, String?> {
        val groupManager = CrdtGroupManager.getInstance(activity)
        val metadata = groupManager.queryMetadata(groupId)

        // Lowercase hex, two digits per byte, so bytes 0x0A and 0xFF give "0aff"; the match below
        // is exact and case sensitive.
        val currentUserPubkey = KeyManager.getInstance(activity).signingPublicKey.joinToString("") { "%02x".format(it) }
        val members = groupManager.queryMembers(groupId)
        val currentMember = members.find {
            it.pubkeyHex == currentUserPubkey &&
            it.accepted &&
            !it.removed
        }
        val currentMemberRole = currentMember?.role ?: "Member"

        return Pair(metadata, currentMemberRole)
    }
}
