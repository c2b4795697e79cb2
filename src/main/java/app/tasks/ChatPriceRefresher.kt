/*
 * Refreshes the USD value shown for a chat payment message. It shows a toast, fetches the SOL
 * price and stores it in MessageAdapter's shared cachedSolPrice. It then converts the message's
 * paymentAmount from base units to tokens and writes the product to priceView on the main thread.
 * Any exception is logged and reported through showError.
 */
package app.tasks

import android.util.Log
import android.widget.TextView
import com.veldato.ChatActivity
import com.veldato.adapters.MessageAdapter
import com.veldato.database.entities.Message
import com.veldato.utils.ThemedToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private class ChatPriceRefresher(
    private val activity: ChatActivity,
    private val priceView: TextView,
    private val message: Message,
    private val currency: String
) {
    suspend fun refresh() {
        try {
            ThemedToast.show(activity, "Refreshing price...")

            // Fetch current SOL price via SolanaService
            var solPrice = 0.0

            // The price is fetched only when the currency uppercases to "SOL"; otherwise solPrice
            // stays 0.0 and the update block is skipped.
            if (currency.uppercase() == "SOL") {
                val solanaService = com.veldato.services.SolanaService(activity)
                val priceResult = solanaService.getSolPrice()

                // On failure nothing is assigned, so solPrice stays 0.0 and priceView keeps its
                // current text.
                priceResult.onSuccess { price ->
                    MessageAdapter.cachedSolPrice = price
                    solPrice = MessageAdapter.cachedSolPrice
                }
            }

            // Calculate USD price from cached SOL price
            if (solPrice > 0.0) {
                // A null paymentAmount counts as 0, which gives a USD price of 0.0.
                val lamports = message.paymentAmount ?: 0L
                val decimals = when (currency.uppercase()) {
                    "USDC", "USDT" -> 6
                    else -> 9
                }
                // Dividing by 10^decimals turns base units into whole tokens: 1,500,000,000 with 9
                // decimals gives 1.5, and a price of 100.0 then gives 150.0.
                val tokenAmount = java.math.BigDecimal(lamports)
                    .divide(java.math.BigDecimal.TEN.pow(decimals))
                    .toDouble()
                val usdPrice = tokenAmount * solPrice

                // Update UI on main thread
                withContext(Dispatchers.Main) {
                    updatePriceView(priceView, usdPrice, activity)
                }

            }
        } catch (e: Exception) {
            Log.e("ChatActivity", "Failed to refresh price", e)
            // The error is posted on the main thread because the catch runs on whatever dispatcher
            // called refresh.
            withContext(Dispatchers.Main) {
                showError(activity, "Error refreshing price")
            }
        }
    }
}
