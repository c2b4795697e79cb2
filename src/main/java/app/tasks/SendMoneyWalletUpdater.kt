/*
 * Applies one of several fixed screen updates to a SendMoneyActivity, chosen by caseIndex when run
 * is called. The updates cover a failed or sent payment request, a missing wallet, a placeholder
 * wallet label, and failures to load or switch wallets.
 */
package app.tasks

import com.veldato.SendMoneyActivity
import com.veldato.utils.ThemedToast

/**
 * Each caseIndex selects one fixed UI outcome. It sets views, so it runs on the main thread.
 */
class SendMoneyWalletUpdater(val activity: SendMoneyActivity, val caseIndex: Int) {
    fun run() {
        // Any caseIndex outside 0 to 4 falls to the last branch and shows the switch-failure
        // message.
        when (caseIndex) {
            0 -> {
                activity.sendNowButton.setEnabled(true)
                // The send button is enabled again after a failed request.
                ThemedToast.show(activity, "Failed to create payment request")
            }

            1 -> {
                ThemedToast.show(activity, "Payment request sent!")
                // Closes the activity once the success message has been shown.
                activity.finish()
            }

            2 -> {
                activity.walletNameText.setText("No wallet")
                activity.walletAddressShort.setText("Create a wallet first")
                // Without a wallet, sending is disabled and the button is dimmed to half opacity;
                // the message includes activity.selectedToken.
                activity.sendNowButton.setEnabled(false)
                activity.sendNowButton.setAlpha(0.5f)
                ThemedToast.show(activity, "You need a " + activity.selectedToken + " wallet to send")
            }

            3 -> {
                activity.walletNameText.setText("Wallet")
                activity.walletAddressShort.setText("...")
            }

            4 -> {
                ThemedToast.show(activity, "Failed to load wallets")
            }

            else -> {
                ThemedToast.show(activity, "Failed to switch wallet")
            }
        }
    }
}
