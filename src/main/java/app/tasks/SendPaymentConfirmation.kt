/*
 * Sends a payment confirmation for the given quote and payment reference to the activity's contact
 * through the message service, and logs any failure instead of raising it.
 */
package app.tasks

import android.util.Log
import com.veldato.SendMoneyActivity
import com.veldato.crypto.NLx402Manager
import com.veldato.services.MessageService

/**
 * Send NLx402 payment confirmation to the contact
 */
suspend fun sendPaymentConfirmation(activity: SendMoneyActivity, quote: NLx402Manager.PaymentQuote, paymentRef: String) {
    try {
        val messageService = MessageService(activity)
        val result = messageService.sendPaymentConfirmation(
            contactId = activity.contactId,
            quote = quote,
            paymentReference = paymentRef
        )
        // A failed Result is only logged, while thrown exceptions fall to the catch below, so
        // exceptions from building the service or sending do not reach the caller.
        result.onFailure { exception ->
            Log.e("SendMoneyActivity", "Failed to send payment confirmation: ${exception.message}")
        }
    } catch (e: Exception) {
        Log.e("SendMoneyActivity", "Error sending payment confirmation", e)
    }
}
