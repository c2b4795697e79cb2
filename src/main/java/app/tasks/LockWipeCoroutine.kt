/*
 * Runs one of three lock-screen emergency actions chosen by kind: 0 sends panic notifications, 1
 * calls the activity's own wipe, and any other value wipes through SecureWipe. In that last path,
 * the wipe sits between activity hooks that run on the main thread, and errors are logged, not
 * rethrown.
 */
package app.tasks

import android.util.Log
import com.veldato.LockActivity
import com.veldato.utils.SecureWipe
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LockWipeCoroutine(
    private val kind: Int,
    private val activity: LockActivity
) {

    suspend fun run(): Any? = when (kind) {
        0 -> activity.sendPanicNotifications()
        1 -> activity.wipeAllData()
        else -> try {
            Log.w("LockActivity", "WIPING ALL ACCOUNT DATA")
            // The hooks run on Main, but the wipe itself stays on the caller's dispatcher.
            withContext(Dispatchers.Main) {
                activity.prepareForWipe()
            }

            SecureWipe.wipeAllData(activity)
            Log.w("LockActivity", "All data securely wiped")

            withContext(Dispatchers.Main) {
                activity.onWipeComplete()
            }
            Unit
        } catch (e: Exception) {
            Log.e("LockActivity", "Failed to wipe data", e)
        }
    }

}
