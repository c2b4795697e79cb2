/*
 * Reacts to a pending-message request by kind: kind 0 shows a toast saying nothing is pending,
 * while every other kind cancels notification 998.
 */
package app.tasks

import android.app.NotificationManager
import com.veldato.MainActivity
import com.veldato.utils.ThemedToast

class DismissPendingMessageTask(private val activity: MainActivity, private val kind: Int) {

    fun execute() {
        when (kind) {
        0 -> {
            ThemedToast.show(activity, "No pending message found")
        }
        else -> {
            val notificationManager = activity.getSystemService(NotificationManager::class.java)
            notificationManager?.cancel(998)
        }
    }
    }
}
