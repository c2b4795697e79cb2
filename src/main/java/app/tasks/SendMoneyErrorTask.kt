/*
 * Reports a failed send by re-enabling the send button for another attempt and showing the
 * exception message in a toast.
 */
package app.tasks

import com.veldato.SendMoneyActivity
import com.veldato.utils.ThemedToast

class SendMoneyErrorTask(private val activity: SendMoneyActivity, private val error: Exception) {

    fun execute() {
        activity.sendNowButton.isEnabled = true
        ThemedToast.show(activity, "Error: ${error.message}")
    }
}
