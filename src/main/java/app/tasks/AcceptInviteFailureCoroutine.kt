/*
 * Shows a toast with the exception message for a failed group action. Branch 0 is a failed invite
 * accept and re-enables the accept button for a retry. Any other branch is a failed member add.
 */
package app.tasks

import com.veldato.GroupChatActivity
import com.veldato.utils.ThemedToast

class AcceptInviteFailureCoroutine(private val branch: Int, private val activity: GroupChatActivity, private val error: Exception) {

    fun invokeSuspend() {
        when (branch) {
            0 -> {
                ThemedToast.show(activity, "Failed to accept invite: ${error.message}")
                // Let the user try again
                activity.acceptInviteButton.isEnabled = true
                activity.acceptInviteButton.text = "Accept"
            }
            else -> ThemedToast.show(activity, "Failed to add members: ${error.message}")
        }
    }
}
