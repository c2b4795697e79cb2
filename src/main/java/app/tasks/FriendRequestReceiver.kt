/*
 * Broadcast receiver bound to AddFriendActivity that reloads its pending friend requests on every
 * broadcast and, when the action marks a completed request, leaves for MainActivity's contact
 * view.
 */
package app.tasks

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.veldato.AddFriendActivity
import com.veldato.MainActivity

class FriendRequestReceiver(private val activity: AddFriendActivity) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        activity.loadPendingFriendRequests()
        if (intent?.action == "com.veldato.FRIEND_REQUEST_COMPLETED") {
            val mainIntent = Intent(activity, MainActivity::class.java).apply {
                putExtra("SHOW_CONTACTS", true)
                // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already on the stack and drops
                // the screens above it.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            activity.startActivity(mainIntent)
            activity.finish()
            @Suppress("DEPRECATION")
            activity.overridePendingTransition(0, 0)
        }
    }
}
