/*
 * Sends a sync request for one group to all peers through the CrdtGroupManager from getInstance.
 */
package app.tasks

import com.veldato.GroupMembersActivity
import com.veldato.services.CrdtGroupManager

class GroupSyncJob(private val activity: GroupMembersActivity, private val groupId: String) {
    suspend fun run() {
        val manager = CrdtGroupManager.getInstance(activity)
        manager.requestSyncToAllPeers(groupId)
    }
}
