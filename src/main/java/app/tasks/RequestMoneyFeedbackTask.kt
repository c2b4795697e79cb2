package app.tasks

import com.veldato.RequestMoneyActivity
import com.veldato.utils.ThemedToast

/**
 * A family of request-money feedback paths, chosen by [variant]:
 * - 0: request-now failure
 * - 1: send-now missing recipient
 * - 2: payment sent successfully — show the success toast and finish
 * - 3: wallet-load failure
 * - 4: wallet-switch failure (default/else)
 */
class RequestMoneyFeedbackTask(
    private val variant: Int,
    private val activity: RequestMoneyActivity,
) {
    fun run() {
        when (variant) {
            0 -> {
                // Re-enable button
                activity.requestNowButton.isEnabled = true

                ThemedToast.show(activity, "Failed to create payment request")
            }
            1 -> {
                // The send button is re-enabled so the user can retry after fixing the recipient.
                activity.sendNowButton.isEnabled = true
                ThemedToast.show(activity, "No recipient address")
            }
            2 -> {
                ThemedToast.show(activity, "Payment sent successfully")
                // Only the success path closes the screen. Every other variant leaves it open.
                activity.finish()
            }
            3 -> {
                ThemedToast.show(activity, "Failed to load wallets")
            }
            else -> {
                ThemedToast.show(activity, "Failed to switch wallet")
            }
        }
    }
}
