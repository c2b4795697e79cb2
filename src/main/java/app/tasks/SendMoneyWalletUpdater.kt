package app.tasks

import com.veldato.SendMoneyActivity
import com.veldato.utils.ThemedToast

/**
 * Each caseIndex selects one fixed UI outcome, and create() builds a fresh instance that keeps the
 * same index.
 */
class SendMoneyWalletUpdater(val activity: SendMoneyActivity, completion: x9.d_2<Any?>?, val caseIndex: Int) : z9.i_2(2, completion), (Any?, Any?) -> Any? {
    override fun create(value: Any?, completion: x9.d_2<Any?>): x9.d_2<Any?> {
        return when (caseIndex) {
            0 -> SendMoneyWalletUpdater(activity, completion, 0)
            1 -> SendMoneyWalletUpdater(activity, completion, 1)
            2 -> SendMoneyWalletUpdater(activity, completion, 2)
            3 -> SendMoneyWalletUpdater(activity, completion, 3)
            // Any index above 4 becomes 5, which invokeSuspend handles in its else branch.
            4 -> SendMoneyWalletUpdater(activity, completion, 4)
            else -> SendMoneyWalletUpdater(activity, completion, 5)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? {
        (create(p1 as qa.y_2, p2 as x9.d_2<Any?>) as SendMoneyWalletUpdater).invokeSuspend(Unit)
        return Unit
    }

    override fun invokeSuspend(result: Any?): Any? {
        when (caseIndex) {
            0 -> {
                a.a_2.U(result)
                // Failure re-enables sending so the user can retry the request.
                activity.sendNowButton.setEnabled(true)
                ThemedToast.show(activity, "Failed to create payment request")
            }

            1 -> {
                a.a_2.U(result)
                ThemedToast.show(activity, "Payment request sent!")
                // Closes the screen only after the success toast is shown.
                activity.finish()
            }

            2 -> {
                a.a_2.U(result)
                activity.walletNameText.setText("No wallet")
                activity.walletAddressShort.setText("Create a wallet first")
                // With no wallet for selectedToken, sending is disabled and the button is dimmed
                // to half opacity.
                activity.sendNowButton.setEnabled(false)
                activity.sendNowButton.setAlpha(0.5f)
                ThemedToast.show(activity, "You need a " + activity.selectedToken + " wallet to send")
            }

            3 -> {
                a.a_2.U(result)
                activity.walletNameText.setText("Wallet")
                activity.walletAddressShort.setText("...")
            }

            4 -> {
                a.a_2.U(result)
                ThemedToast.show(activity, "Failed to load wallets")
            }

            else -> {
                a.a_2.U(result)
                ThemedToast.show(activity, "Failed to switch wallet")
            }
        }
        return Unit
    }
}
