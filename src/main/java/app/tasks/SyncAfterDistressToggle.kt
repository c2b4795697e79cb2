package app.tasks

import android.util.Log
import com.veldato.ContactOptionsActivity
import com.veldato.services.ContactListManager
import com.veldato.services.ContactListSyncService

/** Back up the contact list and broadcast CL_SYNC to all friends after a distress toggle */
class SyncAfterDistressToggle(private val activity: ContactOptionsActivity) {
    /**
     * Returns the broadcast's count on success; on any exception the value is whatever Log.w
     * returns, so callers cannot tell failure from it alone.
     */
    suspend operator fun invoke(): Int {
        return try {
            val mgr = ContactListManager.getInstance(activity)
            // Backup runs first; if it throws, no CL_SYNC broadcast is sent.
            mgr.backupToIPFS()
            val syncService = ContactListSyncService.getInstance(activity)
            syncService.broadcastToAllFriends()
        } catch (e: Exception) {
            Log.w("ContactOptions", "CL_SYNC broadcast after distress toggle failed", e)
        }
    }
}
