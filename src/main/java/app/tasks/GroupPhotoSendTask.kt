package app.tasks

import com.veldato.GroupProfileActivity
import com.veldato.services.CrdtGroupManager

// Sends the group's profile photo to the group.

class GroupPhotoSendTask(private val ctx: GroupProfileActivity, private val groupId: String) {
    suspend fun run(): Unit {
        // Any exception from the send reaches the caller.
        CrdtGroupManager.getInstance(ctx).sendGroupProfilePhoto(groupId)
    }
}
