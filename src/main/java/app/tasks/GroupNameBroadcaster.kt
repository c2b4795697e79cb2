package app.tasks

import android.util.Base64
import com.veldato.GroupProfileActivity
import com.veldato.services.CrdtGroupManager

/** Renames a group: a "Name" metadata op (Base64 text), kept here and sent to the members. */
class GroupNameBroadcaster(
    private val activity: GroupProfileActivity,
    private val newGroupName: String,
    private val groupId: String,
    @Suppress("unused") private val continuation: Any?,
) {
    suspend fun run() {
        val crdtManager = CrdtGroupManager.getInstance(activity)
        val value = Base64.encodeToString(newGroupName.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        crdtManager.broadcastOpToGroup(groupId, crdtManager.setMetadata(groupId, "Name", value))
    }
}
