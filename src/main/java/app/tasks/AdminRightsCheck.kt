/*
 * Decides whether the current user may grant admin rights in a group: owners always may, and
 * admins only if their own member record carries that right.
 */
package app.tasks

import com.veldato.GroupMembersActivity
import com.veldato.crypto.KeyManager
import com.veldato.services.CrdtGroupManager

class AdminRightsCheck(
    private val activity: GroupMembersActivity,
    private val groupId: String
) {
    suspend fun check(): Boolean {
        if (activity.currentUserRole == "Owner") return true
        if (activity.currentUserRole != "Admin") return false
        val groupManager = CrdtGroupManager.getInstance(activity)
        // The key is hex-encoded with two lowercase digits per byte, to match member pubkeyHex
        // values.
        val pubkeyHex = KeyManager.getInstance(activity).signingPublicKey.joinToString("") { "%02x".format(it) }
        val members = groupManager.queryMembers(groupId)
        val currentUser = members.firstOrNull { it.pubkeyHex == pubkeyHex }
        return currentUser?.adminRights?.canAddAdmins == true
    }
}
