/*
 * Sends a payment acceptance for the activity's current contact and quote, then always finishes
 * the activity on the main thread.
 */
package app.tasks

import android.util.Log
import com.veldato.AcceptPaymentActivity
import com.veldato.services.MessageService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AcceptPaymentTask(
    private val activity: AcceptPaymentActivity,
    private val paymentId: String
) {
    suspend fun run() {
        try {
            // A non-positive contact id or a missing quote leaves nothing to accept, so the screen
            // just closes.
            if (activity.contactId <= 0L || activity.paymentQuote == null) {
                withContext(Dispatchers.Main) {
                    activity.finish()
                }
            } else {
                val messageService = MessageService(activity)
                messageService.sendPaymentAcceptance(
                    activity.contactId,
                    activity.paymentQuote!!,
                    paymentId
                )
                withContext(Dispatchers.Main) {
                    activity.finish()
                }
            }
        } catch (e: Exception) {
            // Send failures are logged and swallowed; the activity still finishes, so callers
            // never see the error.
            Log.e("AcceptPaymentActivity", "Failed to accept payment", e)
            withContext(Dispatchers.Main) {
                activity.finish()
            }
        }
    }
}
