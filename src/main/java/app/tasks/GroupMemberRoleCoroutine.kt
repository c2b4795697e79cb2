/*
 * Finds the local user's role in a group by matching the hex-encoded signing key against members
 * who have accepted and are not removed. It returns null if there is no match or if any step
 * throws.
 */
package app.tasks

import com.veldato.GroupProfileActivity
import com.veldato.crypto.KeyManager
import com.veldato.services.CrdtGroupManager

class GroupMemberRoleCoroutine(
    private val activity: GroupProfileActivity,
    private val groupId: String
) {
    private var signingPubkeyHex: String? = null

    suspend fun run(): String? = try {
        val crdtManager = CrdtGroupManager.getInstance(activity)
        val keyManager = KeyManager.getInstance(activity)
        // Each byte becomes two lowercase hex digits, so -1 becomes "ff". The result must use the
        // same format as pubkeyHex for the match to succeed.
        signingPubkeyHex = keyManager.signingPublicKey.joinToString("") { "%02x".format(it) }
        crdtManager.queryMembers(groupId)
            .firstOrNull { it.pubkeyHex == signingPubkeyHex && it.accepted && !it.removed }
            ?.role
    } catch (e: Exception) {
        null
    }
}
