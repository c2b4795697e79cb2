/*
 * Fetches a swap quote for SwapActivity. It first requests an order with a referral on the IO
 * dispatcher and retries once without the referral if that fails. On success it stores the order
 * on the activity and shows the output amount to four decimals. On failure it clears the stored
 * order, shows "Error" and toasts up to 80 characters of the message. isFetchingQuote is reset in
 * finally on every exit.
 */
package app.tasks

import android.util.Log
import com.veldato.SwapActivity
import com.veldato.database.entities.Wallet
import com.veldato.utils.ThemedToast
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchSwapQuote(activity: SwapActivity, inputMint: String, outputMint: String, amount: Long, wallet: Wallet) {
    try {
        // Try with referral first, fall back to no referral
        var orderResult = withContext(Dispatchers.IO) {
            // runCatching turns a thrown error into a failed Result, so the retry below handles it
            // instead of the outer catch.
            runCatching {
                activity.jupiterService.getOrder(
                    inputMint = inputMint,
                    outputMint = outputMint,
                    amountLamports = amount,
                    userPublicKey = wallet.solanaAddress,
                    withReferral = true
                )
            }
        }
        if (orderResult.isFailure) {
            Log.w("SwapActivity", "Quote with referral failed, retrying without: ${orderResult.exceptionOrNull()?.message}")
            orderResult = withContext(Dispatchers.IO) {
                runCatching {
                    activity.jupiterService.getOrder(
                        inputMint = inputMint,
                        outputMint = outputMint,
                        amountLamports = amount,
                        userPublicKey = wallet.solanaAddress,
                        withReferral = false
                    )
                }
            }
        }

        // These callbacks run after withContext has returned to the caller's context, which is
        // where the views are updated.
        orderResult.onSuccess { order ->
            activity.currentOrder = order
            val outputAmount = activity.jupiterService.fromSmallestUnits(order.outAmount, outputMint)
            // String.format uses the default locale here, so the decimal separator follows the
            // device setting.
            activity.toAmountText.setText(String.format("%.4f", outputAmount))

        }.onFailure { e ->
            Log.e("SwapActivity", "Quote fetch failed", e)
            activity.toAmountText.setText("Error")
            activity.currentOrder = null
            ThemedToast.show(activity, "Quote failed: ${e.message?.take(80)}")
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine stops instead of showing a quote error, and
        // finally still clears the fetching flag.
        throw e
    } catch (e: Exception) {
        Log.e("SwapActivity", "Quote fetch exception", e)
        activity.toAmountText.setText("Error")
        activity.currentOrder = null
        ThemedToast.show(activity, "Quote failed: ${e.message?.take(80)}")
    } finally {
        activity.isFetchingQuote = false
    }
}
