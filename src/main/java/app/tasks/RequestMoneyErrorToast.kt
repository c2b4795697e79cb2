/*
 * Re-enables the request or send button and shows the exception message in a toast, so the user
 * can retry after a failure.
 */
package app.tasks

import com.veldato.RequestMoneyActivity
import com.veldato.utils.ThemedToast

internal class RequestMoneyErrorToast(
    private val activity: RequestMoneyActivity,
    private val error: Exception
) {

    fun show() {
        activity.requestNowButton.isEnabled = true
        ThemedToast.show(activity, "Error: ${error.message}")
    }

    fun showForSend() {
        activity.sendNowButton.isEnabled = true
        ThemedToast.show(activity, "Error: ${error.message}")
    }
}
