/*
 * Sends a Solana transfer from the activity's current wallet to the recipient and walks the
 * processing dialog through the outcome. A successful result shows the signature and enables Done
 * along with an automatic close. A failed result or any thrown exception shows the error message
 * instead. Each nullable view is updated only when present, and the views are changed directly, so
 * this must run on the main thread.
 */
package app.tasks

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.veldato.SendActivity
import com.veldato.crypto.KeyManager
import com.veldato.services.SolanaService
import com.veldato.utils.GlassBottomSheetDialog

/**
 * Sends the Solana transfer and updates the processing dialog with the result
 */
internal suspend fun TransactionSender(
    amount: Double,
    activity: SendActivity,
    recipientAddress: String,
    statusText: TextView?,
    progressBar: ProgressBar?,
    successIcon: ImageView?,
    titleText: TextView?,
    signatureLayout: LinearLayout?,
    signatureText: TextView?,
    copyButton: ImageView?,
    doneButton: Button?,
    rootView: View,
    errorIcon: ImageView?,
    errorText: TextView?,
    dialog: GlassBottomSheetDialog
) {
    try {
        val walletName = activity.currentWalletName
        statusText?.text = "Preparing transaction..."

        val keyManager = KeyManager.getInstance(activity)
        val service = SolanaService(activity)
        statusText?.text = "Sending transaction to network..."

        // Failures reported by the service come back as a failed Result. Exceptions thrown before
        // or during the call land in the catch block below, which shows the same error state.
        val result = service.sendTransaction(
            activity.currentWalletAddress,
            recipientAddress,
            amount,
            keyManager,
            activity.currentWalletId
        )

        if (result.isSuccess) {
            val signature = result.getOrNull()!!
            progressBar?.visibility = View.GONE
            successIcon?.visibility = View.VISIBLE
            titleText?.text = "Transaction Sent!"
            statusText?.text = "Your transaction has been broadcast to the network"
            signatureLayout?.visibility = View.VISIBLE
            signatureText?.text = signature

            // Tapping the copy button calls openTransactionDetailsAction with the new signature.
            copyButton?.setOnClickListener {
                openTransactionDetailsAction(
                    activity,
                    signature
                )
            }

            doneButton?.apply {
                isEnabled = true
                alpha = 1.0f
                // On success, Done closes both the dialog and the activity.
                setOnClickListener {
                    dialog.dismiss()
                    activity.finish()
                }
            }

            // After 5000 ms the dialog closes itself and finishes the activity. The isShowing
            // check skips this if Done was already tapped, so finish is not called twice.
            rootView.postDelayed({
                if (dialog.isShowing) {
                    dialog.dismiss()
                    activity.finish()
                }
            }, 5000L)
        } else {
            val exception = result.exceptionOrNull()
            Log.e("SendActivity", "Transaction failed", exception)
            progressBar?.visibility = View.GONE
            errorIcon?.visibility = View.VISIBLE
            titleText?.text = "Transaction Failed"
            // The status line is hidden so only the error text remains. The message falls back to
            // a fixed string when the exception or its message is null.
            statusText?.visibility = View.GONE
            errorText?.visibility = View.VISIBLE
            errorText?.text = exception?.message ?: "Unknown error occurred"

            doneButton?.apply {
                isEnabled = true
                alpha = 1.0f
                // On failure, Done only dismisses the dialog and leaves the send screen open.
                setOnClickListener { dialog.dismiss() }
            }
        }
    } catch (e: Exception) {
        Log.e("SendActivity", "Failed to send transaction", e)
        progressBar?.visibility = View.GONE
        errorIcon?.visibility = View.VISIBLE
        titleText?.text = "Transaction Failed"
        statusText?.visibility = View.GONE
        errorText?.visibility = View.VISIBLE
        errorText?.text = e.message ?: "Unknown error occurred"

        doneButton?.apply {
            isEnabled = true
            alpha = 1.0f
            setOnClickListener { dialog.dismiss() }
        }
    }
}
