package app.tasks

import android.util.Log
import com.veldato.ContactOptionsActivity
import com.veldato.services.ContactListManager
import com.veldato.services.ContactListSyncService

// Backs up the contact list and broadcasts it to all friends after a block toggle.

class ContactBlockSyncTask(private val ctx: ContactOptionsActivity) {
    /** @return the broadcast count, or the result of the warning log on failure */
    suspend fun run(): Int {
        return try {
            val cl = ContactListManager.getInstance(ctx)
            // The backup runs first; if it throws, no broadcast happens and the exception is only
            // logged.
            cl.backupToIPFS()
            ContactListSyncService.getInstance(ctx).broadcastToAllFriends()
        } catch (e: Exception) {
            Log.w("ContactOptions", "CL_SYNC broadcast after block toggle failed", e)
        }
    }
}
