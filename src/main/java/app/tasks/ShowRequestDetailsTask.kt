/*
 * Re-enables the request button and then opens the request details sheet with the amount, the
 * quote's id, the token mint and the receiver address.
 */
package app.tasks

import com.veldato.RequestMoneyActivity
import com.veldato.crypto.NLx402Manager

class ShowRequestDetailsTask(private val activity: RequestMoneyActivity, private val amount: Double, private val quote: NLx402Manager.PaymentQuote, private val tokenMint: String, private val receiverAddress: String) {
    fun run() {
        activity.requestNowButton.isEnabled = true

        // Show bottom sheet
        val quoteId = quote.quoteId
        activity.showRequestDetailsBottomSheet(amount, quoteId, tokenMint, receiverAddress)
    }
}
