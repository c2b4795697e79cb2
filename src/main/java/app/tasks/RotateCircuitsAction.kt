/*
 * Asks the Tor manager for new circuits on the IO dispatcher, then shows the outcome in a toast
 * and re-enables the button in the caller's context. Only a successful rotation clears recorded
 * retry failures and resends queued messages.
 */
package app.tasks

import android.view.View
import app.tor.RetryFailureRegistry
import com.veldato.TorHealthActivity
import com.veldato.crypto.TorManager
import com.veldato.services.MessageService
import com.veldato.utils.ThemedToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun rotateCircuitsAction(
    activity: TorHealthActivity,
    btnRotateCircuits: View
) {
    val rotated = withContext(Dispatchers.IO) {
        TorManager.getInstance(activity).rotateCircuits()
    }

    ThemedToast.show(
        activity,
        if (rotated) {
            "New circuit requested; retrying queued messages"
        } else {
            "Unable to rotate circuits right now"
        }
    )
    btnRotateCircuits.isEnabled = true

    if (rotated) {
        // Both failure stores are emptied before the resend, so the retry starts with no recorded
        // failures.
        MessageService.clearAllRetryableFailureState()
        RetryFailureRegistry.entries.clear()
        withContext(Dispatchers.IO) {
            MessageService(activity).retryQueuedMessages()
        }
    }
}
