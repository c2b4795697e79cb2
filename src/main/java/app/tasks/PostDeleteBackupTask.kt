/*
 * After a contact is deleted, backs up the contact list to IPFS and then broadcasts to all
 * friends. Both steps share one try, so a backup failure skips the broadcast, and errors are only
 * logged as warnings.
 */
package app.tasks

import android.util.Log
import com.veldato.ContactOptionsActivity
import com.veldato.services.ContactListManager
import com.veldato.services.ContactListSyncService

class PostDeleteBackupTask(private val activity: ContactOptionsActivity) {

    suspend fun execute() {
        try {
            val contactListManager = ContactListManager.getInstance(activity)
            contactListManager.backupToIPFS()

            val contactListSyncService = ContactListSyncService.getInstance(activity)
            contactListSyncService.broadcastToAllFriends()

        } catch (e: Exception) {
            Log.w("ContactOptions", "Non-critical error during post-delete backup", e)
        }
    }
}
