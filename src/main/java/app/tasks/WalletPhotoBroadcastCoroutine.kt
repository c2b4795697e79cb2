/*
 * Asks the CrdtGroupManager instance for this activity to send the profile photo to every group,
 * logging and swallowing any exception so the caller carries on.
 */
package app.tasks

import android.util.Log
import com.veldato.WalletIdentityActivity
import com.veldato.services.CrdtGroupManager

suspend fun WalletPhotoBroadcastCoroutine(activity: WalletIdentityActivity) {
        try {
            val crdtMgr = CrdtGroupManager.getInstance(activity)
            crdtMgr.sendProfilePhotoToAllGroups()
        } catch (e: Exception) {
            Log.e("WalletIdentity", "Failed to broadcast group profile photo", e)
        }
}
