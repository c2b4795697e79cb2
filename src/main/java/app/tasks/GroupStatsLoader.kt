/*
 * Gathers summary counts for a group profile from the CRDT member list, the group metadata and the
 * membership op log, and returns them in a fixed-order IntArray. A metadata or op-log failure
 * zeroes only that value, while any other failure zeroes the whole array.
 */
package app.tasks

import com.veldato.GroupProfileActivity
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.services.CrdtGroupManager

class GroupStatsLoader(
    private val activity: GroupProfileActivity,
    private val groupId: String
) {
    suspend fun load(): IntArray {
        try {
            val groupManager = CrdtGroupManager.getInstance(activity)
            val members = groupManager.queryMembers(groupId)
            // Only accepted, non-removed members count here; removed ones are counted separately,
            // whether or not they were accepted.
            val memberCount = members.count { it.accepted && !it.removed }
            val adminCount = members.count { (it.role == "Admin" || it.role == "Owner") && it.accepted && !it.removed }
            val removedCount = members.count { it.removed }

            // Read permission state from CRDT metadata
            val crdtMetadata = try { groupManager.queryMetadata(groupId) } catch (e: Exception) { null }
            val allowedCount = if (crdtMetadata != null) {
                listOf(
                    crdtMetadata.effectiveAllowSend(),
                    crdtMetadata.effectiveAllowInvites(),
                    crdtMetadata.effectiveAllowPin(),
                    crdtMetadata.effectiveAllowChangeInfo()
                ).count { it } // 0-4
            } else {
                0
            }

            val opCount = try {
                val kManager = KeyManager.getInstance(activity)
                val passphrase = kManager.databasePassphrase
                val database = VeldaToDatabase.getInstance(activity, passphrase)
                database.crdtOpLogDao().getMembershipOps(groupId).size
            } catch (_: Exception) { 0 }

            // The order is allowed, admin, removed, op, member, and callers must index by it;
            // unreadable metadata gives allowed 0 while the other counts stay intact.
            return intArrayOf(allowedCount, adminCount, removedCount, opCount, memberCount)
        } catch (_: Exception) {
            return intArrayOf(0, 0, 0, 0, 0)
        }
    }
}
