/*
 * Sets or clears a group's avatar in three steps. It compresses the image, records it as a CRDT
 * metadata op, and mirrors the value into the local group row. It then broadcasts that op to the
 * group. A null avatarUri clears the icon by writing an empty string to both stores. A failed
 * compression returns before anything is written.
 */
package app.tasks

import android.util.Log
import com.veldato.GroupProfileActivity
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.services.CrdtGroupManager

class SaveGroupIconCoroutine(private val activity: GroupProfileActivity, private val avatarUri: String?, private val groupId: String) {

    suspend fun invokeSuspend() {
        val crdtManager = CrdtGroupManager.getInstance(activity)
        val keyManager = KeyManager.getInstance(activity)
        // The database is opened with the passphrase held by KeyManager.
        val db = VeldaToDatabase.getInstance(activity, keyManager.getDatabasePassphrase())
        val compressedUri = if (avatarUri != null) {
            val compressed = crdtManager.compressAvatarForCrdt(avatarUri)
            if (compressed == null) {
                Log.w("GroupProfile", "saveGroupIcon: failed to compress avatar — aborting")
                // Returning here leaves both the CRDT metadata and the group row untouched.
                return
            }
            compressed
        } else {
            ""
        }
        // The returned op bytes are what the broadcast sends, so this write must come before it.
        val opBytes = crdtManager.setMetadata(groupId, "Avatar", compressedUri)
        db.groupDao().updateGroupIcon(groupId, compressedUri)
        // The op is already stored locally, so a failed broadcast is only logged
        try {
            crdtManager.broadcastOpToGroup(groupId, opBytes)
        } catch (e: Exception) {
            Log.w("GroupProfile", "saveGroupIcon: broadcast failed (op saved locally, sync will retry): ${e.message}")
        }
    }
}
