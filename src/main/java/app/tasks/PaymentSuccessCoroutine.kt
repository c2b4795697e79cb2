/*
 * After a payment, shows a toast, opens the transfer details screen with the payment data and
 * closes the send screen. The recipient name, token and wallet name are read from the activity at
 * the moment invoke runs; the other values come from the constructor.
 */
package app.tasks

import android.content.Intent
import com.veldato.SendMoneyActivity
import com.veldato.TransferDetailsActivity
import com.veldato.crypto.NLx402Manager
import com.veldato.utils.ThemedToast
import kotlinx.coroutines.CoroutineScope

class PaymentSuccessCoroutine(
    val activity: SendMoneyActivity,
    val amount: Double,
    val fromAddress: String,
    val toAddress: String,
    val quote: NLx402Manager.PaymentQuote,
    val signature: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Show success message
        ThemedToast.show(activity, "Payment sent successfully!")

        // Navigate to success screen
        val intent = Intent(activity, TransferDetailsActivity::class.java).apply {
            putExtra("RECIPIENT_NAME", activity.recipientName.text.toString())
            putExtra("AMOUNT", amount)
            putExtra("CURRENCY", activity.selectedToken)
            putExtra("FROM_WALLET", activity.currentWalletName)
            putExtra("FROM_ADDRESS", fromAddress)
            // The recipient has no wallet name here, so a fixed label is sent.
            putExtra("TO_WALLET", "Recipient")
            putExtra("TO_ADDRESS", toAddress)
            // The transaction number is the quote id, while the signature travels separately.
            putExtra("TRANSACTION_NUMBER", quote.quoteId)
            putExtra("TX_SIGNATURE", signature)
            putExtra("SUCCESS", true)
        }
        activity.startActivity(intent)
        // Finishing after the new screen starts removes the send screen, so going back does not
        // return to the submitted form.
        activity.finish()
    }
}
