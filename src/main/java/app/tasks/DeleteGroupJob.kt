/*
 * Deletes one group by id by delegating to the CrdtGroupManager returned by getInstance for the
 * activity.
 */
package app.tasks

import com.veldato.GroupProfileActivity
import com.veldato.services.CrdtGroupManager

class DeleteGroupJob(private val activity: GroupProfileActivity, private val groupId: String) {
    suspend fun run() {
        val crdtManager = CrdtGroupManager.getInstance(activity)
        crdtManager.deleteGroup(groupId)
    }
}
