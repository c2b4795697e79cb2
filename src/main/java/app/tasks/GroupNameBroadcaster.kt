/*
 * Stores a new group name as Base64 of its UTF-8 bytes under the group's "Name" metadata key, then
 * broadcasts the resulting operation to the group.
 */
package app.tasks

import android.util.Base64
import com.veldato.GroupProfileActivity
import com.veldato.services.CrdtGroupManager

/**
 * Broadcast a group name change
 */
internal suspend fun broadcastGroupName(activity: GroupProfileActivity, newName: String, groupId: String) {
        val crdtManager = CrdtGroupManager.getInstance(activity)
        val encodedName = Base64.encodeToString(newName.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        val op = crdtManager.setMetadata(groupId, "Name", encodedName)
        crdtManager.broadcastOpToGroup(groupId, op)
    }
