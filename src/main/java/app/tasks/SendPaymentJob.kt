/*
 * Sends a payment using the quote stored on the activity, then reports the outcome on the main
 * thread. The sender address and wallet id come from the activity, falling back to the key
 * manager's Solana address and "main". A failed result or any thrown exception goes to the error
 * task. On success, a confirmation is sent when a contact is set, and then the success coroutine
 * runs.
 */
package app.tasks

import android.util.Log
import com.veldato.SendMoneyActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Send payment transaction
 */
internal suspend fun sendPaymentJob(
    activity: SendMoneyActivity,
    amount: Double
) {
    try {
        // If no quote is set, `!!` throws, and the catch below routes that to the error task.
        val quote = activity.paymentRequestQuote!!
        val toAddress = quote.recipient

        // Get sender address - use currentWalletAddress if available, otherwise use main wallet
        val fromAddress = if (activity.currentWalletAddress.isNotEmpty()) {
            activity.currentWalletAddress
        } else {
            activity.keyManager.getSolanaAddress()
        }

        // Get wallet ID (default to main wallet)
        val walletId = activity.currentWalletId.ifEmpty { "main" }

        // Send transaction with the quote's memo
        val txResult = activity.solanaService.sendTransaction(
            fromAddress,
            toAddress,
            amount,
            activity.keyManager,
            walletId,
            quote.memo
        )

        if (txResult.isFailure) {
            withContext(Dispatchers.Main) {
                // A failure cause that is not an `Exception` is replaced by a generic "Payment
                // failed" exception.
                SendMoneyErrorTask(activity, txResult.exceptionOrNull() as? Exception ?: Exception("Payment failed")).execute()
            }
            return
        }

        // A successful result holding null still continues, with "unknown" as the hash.
        val txHash = txResult.getOrNull() ?: "unknown"

        // Send payment confirmation message
        if (activity.contactId > 0) {
            // This runs only for a positive contact id, and it finishes before the success
            // coroutine starts.
            sendPaymentConfirmation(activity, quote, txHash)
        }

        withContext(Dispatchers.Main) {
            PaymentSuccessCoroutine(activity, amount, fromAddress, toAddress, quote, txHash).invoke(this)
        }

    } catch (e: Exception) {
        Log.e("SendMoneyActivity", "Payment error", e)
        withContext(Dispatchers.Main) {
            SendMoneyErrorTask(activity, e).execute()
        }
    }
}
