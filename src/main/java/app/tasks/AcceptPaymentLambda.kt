/*
 * Applies one of two fixed UI outcomes to the payment screen when invoked as a coroutine block.
 * Neither branch reads the scope or the continuation passed in.
 */
package app.tasks

import com.veldato.AcceptPaymentActivity
import com.veldato.utils.ThemedToast
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Lambda host for a single AcceptPaymentActivity UI handler, dispatching on [kind].
 * 0 invalid-payment, else no-wallet.
 */
class AcceptPaymentLambda(
    private val activity: AcceptPaymentActivity,
    private val kind: Int
) : Function2<CoroutineScope, Continuation<Any?>, Unit> {
    override fun invoke(scope: CoroutineScope, cont: Continuation<Any?>) { invokeSuspend() }
    private fun invokeSuspend() {
        when (kind) {
            0 -> {
                // Re-enables the button so the user can retry. Any kind other than 0, negative
                // values included, goes to the disabled branch instead.
                activity.acceptButton.isEnabled = true
                    ThemedToast.show(
                        activity,
                        "Invalid payment data"
                    )
            }
            else -> {
                    activity.walletNameText.text = "No wallet"
                    // The hint is built from paymentToken when the lambda is invoked, not when it
                    // is constructed.
                    activity.walletAddressShort.text = "Set up ${activity.paymentToken} wallet"
                    activity.acceptButton.isEnabled = false
                    // Half alpha dims the button to match isEnabled = false.
                    activity.acceptButton.alpha = 0.5f
                }
        }
    }
}
