/*
 * Turns a send amount into an NLx402 quote, sends that quote to the chosen contact as a payment
 * request through MessageService, and reports the outcome with finishSend. Each exit path switches
 * to Dispatchers.Main before calling finishSend, so the UI update runs on the main thread
 * whichever dispatcher runs this suspend function.
 */
package app.tasks

import android.util.Log
import com.veldato.SendMoneyActivity
import com.veldato.crypto.NLx402Manager
import com.veldato.services.MessageService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.math.BigDecimal

private const val TAG = "SendMoneyActivity"

internal suspend fun SendMoneyActivity.sendMoneyPaymentRequest(amount: Double) {
    try {
        val recipientAddress = intent.getStringExtra("RECIPIENT_ADDRESS")
        val myWallet = (if (currentWalletAddress.isNotEmpty()) currentWalletAddress else keyManager.getSolanaAddress())

        // Create NLx402 quote
        val amountDecimal = BigDecimal.valueOf(amount)
        val quote = NLx402Manager.createQuoteFromAmount(
            recipientAddress = "",
            amount = amountDecimal,
            token = selectedToken,
            description = "Payment to ${recipientName.text}",
            originalRequest = null,
            merchantName = intent.getStringExtra("RECIPIENT_NAME"),
            expiresInSeconds = 0L
        )

        // A null quote ends the flow as failed with no message, unlike the catch block, which
        // passes the exception text.
        if (quote == null) {
            withContext(Dispatchers.Main) { finishSend(false, null) }
            return
        }

        quote.quoteId
        quote.formattedAmount

        // Send payment request
        if (contactId > 0) {
            val messageService = MessageService(this)
            val result = messageService.sendPaymentRequest(contactId, quote)

            // A failed send is only logged and the flow still reaches finishSend(true, null); with
            // a contactId of zero or less no request is sent at all.
            if (result.isFailure) {
                Log.e(TAG, "Failed to send payment request: ${result.exceptionOrNull()?.message}")
            }
        }

        withContext(Dispatchers.Main) { finishSend(true, null) }
    } catch (e: Exception) {
        Log.e(TAG, "Failed to create payment request", e)
        withContext(Dispatchers.Main) { finishSend(false, "Payment request failed: ${e.message}") }
    }
}
