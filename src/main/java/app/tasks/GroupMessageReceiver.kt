package app.tasks

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.veldato.GroupChatActivity

/**
 * GroupMessageReceiver — refreshes GroupChatActivity when a new message
 * arrives for the group it shows (compares against activity.groupId).
 */
class GroupMessageReceiver(private val activity: GroupChatActivity) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // Broadcasts can still arrive while the activity is closing or gone, so no refresh is
        // posted then.
        if (!activity.isFinishing && !activity.isDestroyed) {
            if (intent?.action == "com.veldato.NEW_GROUP_MESSAGE") {
                val gid = intent?.getStringExtra("GROUP_ID")
                // Messages for other groups are ignored.
                if (gid == activity.groupId) {
                    activity.runOnUiThread(GroupChatRunnable(activity, 3))
                }
            }
        }
    }
}
