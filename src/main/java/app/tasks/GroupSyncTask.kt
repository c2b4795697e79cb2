/*
 * Suspends until CrdtGroupManager.fullSync finishes for the one group id.
 */
package app.tasks

import com.veldato.GroupChatActivity
import com.veldato.services.CrdtGroupManager

internal class GroupSyncTask(private val activity: GroupChatActivity, private val groupId: String) {
    suspend fun run() {
        val crdtManager = CrdtGroupManager.getInstance(activity)
        crdtManager.fullSync(groupId)
    }
}
