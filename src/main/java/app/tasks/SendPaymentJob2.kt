/*
 * Reads the recipient from the intent, sends from the current wallet or, when that is empty, from
 * KeyManager's Solana address, and reports back on the main thread. A missing recipient and a
 * successful send each run RequestMoneyFeedbackTask with their own code. A failed result and a
 * thrown exception both end in RequestMoneyErrorToast.showForSend.
 */
package app.tasks

import android.util.Log
import com.veldato.RequestMoneyActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Sends the amount to the intent's recipient and reports the outcome on the main thread
class SendPaymentJob2(private val activity: RequestMoneyActivity, private val amount: Double) {

    suspend fun run() {
        try {
            // An absent extra is treated like an empty one, so both return early without calling
            // sendTransaction.
            val recipientAddress = activity.intent.getStringExtra("RECIPIENT_ADDRESS") ?: ""
            if (recipientAddress.isEmpty()) {
                withContext(Dispatchers.Main) { RequestMoneyFeedbackTask(1, activity).run() }
                return
            }
            val wallet = activity.currentWalletAddress
            val sendAddress =
                if(wallet.isEmpty()) {
                    activity.keyManager.getSolanaAddress()
                }
                else {
                    wallet
                }

            val result = activity.solanaService.sendTransaction(sendAddress, recipientAddress, amount, activity.keyManager, activity.currentWalletId)
            // On failure, only the error toast runs and the success feedback is skipped.
            if (result.isFailure) {
                // A failure cause that isn't an Exception is replaced by a generic "Send failed"
                // exception so showForSend still gets one.
                withContext(Dispatchers.Main) { RequestMoneyErrorToast(activity, result.exceptionOrNull() as? Exception ?: Exception("Send failed")).showForSend() }
                return
            }

            val signature = result.getOrNull()

            val paymentType = activity.selectedPaymentType

            // Reached only when the result is a success.
            withContext(Dispatchers.Main) { RequestMoneyFeedbackTask(2, activity).run() }

        } catch (e: Exception) {
            Log.e("RequestMoneyActivity", "Send error", e)

            // Covers exceptions thrown by sendTransaction itself, which take the same error path
            // as a failed result.
            withContext(Dispatchers.Main) { RequestMoneyErrorToast(activity, e).showForSend() }
        }
    }
}
