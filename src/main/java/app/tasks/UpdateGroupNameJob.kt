package app.tasks

import android.util.Log
import com.veldato.utils.ThemedToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs a group profile update off the main thread: mode 0 saves the group icon,
 * any other mode renames the group and reports the result to the user.
 */
class UpdateGroupNameJob(private val mode: Int, private val activity: com.veldato.GroupProfileActivity, private val newGroupName: String, private val oldGroupName: String) {
    suspend fun run() {
        // Mode 0 only logs icon save failures, and the user sees no message.
        if (mode == 0) {
            try {
                withContext(Dispatchers.IO) {
                    SaveGroupIconCoroutine(activity, newGroupName, oldGroupName).invokeSuspend()
                }
            } catch (e: Exception) {
                Log.e("GroupProfile", "Failed to save group icon", e)
            }
            return
        } else {
            try {
                // withContext rethrows failures from the IO block, so the catch below and its UI
                // updates run on the caller's context.
                withContext(Dispatchers.IO) {
                    broadcastGroupName(activity, newGroupName, oldGroupName)
                }
                // groupName changes only after a successful broadcast, so a failure can reset the
                // title to the previous name.
                activity.groupName = newGroupName
                ThemedToast.show(activity, "Group name updated")
            } catch (e: Exception) {
                Log.e("GroupProfile", "Failed to update group name", e)
                activity.groupNameTitle.text = activity.groupName  // Revert UI
                ThemedToast.show(activity, "Failed to update name")
            }
        }
    }
}
