/*
 * Reports a failed send in a toast with the exception's message and, when shouldRestoreInput is
 * set, puts savedText back into the message input.
 */
package app.tasks

import com.veldato.GroupChatActivity
import com.veldato.utils.ThemedToast

class SendFailureNotifier(private val activity: GroupChatActivity, private val e: Exception, private val shouldRestoreInput: Boolean, private val savedText: String) {
    fun run() {
        ThemedToast.show(activity, "Failed to send message: ${e.message}")
        if (shouldRestoreInput) {
            activity.messageInput.setText(savedText)
        }
    }
}
