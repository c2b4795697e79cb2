/*
 * Fetches the SOL price through SolanaService and stores it in the price cache shared by
 * MessageAdapter.
 */
package app.tasks

import android.util.Log
import com.veldato.ChatActivity
import com.veldato.adapters.MessageAdapter
import com.veldato.services.SolanaService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun fetchChatPrice(activity: ChatActivity) {
    try {
        val solanaService = SolanaService(activity)
        val priceResult = solanaService.getSolPrice()

        if (priceResult.isSuccess) {
            // A success carrying no value caches 0.0, and a failed result leaves the earlier
            // cached price in place.
            MessageAdapter.cachedSolPrice = priceResult.getOrNull() ?: 0.0
        }
        // Switch back to the main thread once the price has been handled
        withContext(Dispatchers.Main) {
        }
    } catch (e: Exception) {
        // Errors are logged and swallowed, so the caller never sees a failure.
        Log.e("ChatActivity", "Failed to fetch crypto prices", e)
    }
}
