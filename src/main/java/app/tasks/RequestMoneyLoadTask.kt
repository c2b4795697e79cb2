/*
 * Loads data for RequestMoneyActivity: mode 0 fetches the SOL price, and any other mode loads the
 * wallets and picks the active one. Both write straight into the activity's fields, and errors are
 * logged rather than rethrown.
 */
package app.tasks

import android.content.Context
import android.util.Log
import com.veldato.RequestMoneyActivity
import com.veldato.database.VeldaToDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RequestMoneyLoadTask(
    private val mode: Int,
    private val activity: RequestMoneyActivity
) {
    suspend fun run() {
        if (mode == 0) fetchPrices() else loadWallets()
    }

    private suspend fun fetchPrices() {
        try {
            val solPrice = activity.solanaService.getSolPrice()
            // A failed Result leaves currentSolPrice unchanged, and a success holding null sets it
            // to 0.0.
            if (solPrice.isSuccess) {
                activity.currentSolPrice = solPrice.getOrNull() ?: 0.0
            }
        } catch (e: Exception) {
            android.util.Log.e("RequestMoneyActivity", "Failed to fetch token prices", e)
        }
    }

    private suspend fun loadWallets() {
        try {
            val keyManager = activity.keyManager
            val dbPassphrase = keyManager.getDatabasePassphrase()
            val database = VeldaToDatabase.getInstance(activity, dbPassphrase)
            val walletDao = database.walletDao()
            // The query runs on the caller's dispatcher; only the list update and wallet choice
            // switch to Main.
            val wallets = walletDao.getAllWallets()
            withContext(Dispatchers.Main) {
                // With no wallets nothing on the activity changes: the old list stays and no error
                // is shown.
                if (wallets.isNotEmpty()) {
                    activity.wallets.clear()
                    activity.wallets.addAll(wallets)

                    // Get saved wallet ID or use first wallet
                    val prefs = activity.getSharedPreferences("wallet_prefs", Context.MODE_PRIVATE)
                    val savedWalletId = prefs.getString("active_wallet_id", null)

                    // null means no wallet was saved. A saved ID that no longer matches falls back
                    // to the first wallet.
                    activity.currentWallet = if (savedWalletId != null) {
                        // For wallets w1 and w2, a saved ID of w2 picks w2, while a saved ID of w9
                        // falls back to w1.
                        wallets.find { it.walletId == savedWalletId } ?: wallets[0]
                    } else {
                        wallets[0]
                    }

                    android.util.Log.d("RequestMoneyActivity", "Loaded ${wallets.size} wallets, using: ${activity.currentWallet?.name}")
                }
            }
        } catch (e: Exception) {
            android.util.Log.e("RequestMoneyActivity", "Failed to load wallets", e)
            withContext(Dispatchers.Main) {
                // The loading indicator is hidden here only on failure; the success path leaves it
                // as is.
                activity.showLoading(false)
                activity.showError()
            }
        }
    }
}
