/*
 * Runs one of four background jobs for the send-money screen, chosen by the task id: marking a
 * payment cancelled, fetching the SOL price, loading the first non-main wallet, or listing all
 * wallets. The database jobs open the database with a passphrase from the activity's key manager
 * and hand results back through activity callbacks, switching to the main dispatcher for those UI
 * calls. On failure the wallet jobs log the error and report a null wallet status.
 */
package app.tasks

import android.util.Log
import com.veldato.SendMoneyActivity
import com.veldato.database.VeldaToDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SendMoneyTask(private val taskId: Int, private val activity: SendMoneyActivity) {
    suspend fun run() {
        // Any id other than 0, 1 or 2, negatives included, falls through to listing all wallets.
        when (taskId) {
            0 -> updatePaymentStatus()
            1 -> fetchSolPrice()
            2 -> loadWalletInfo()
            else -> loadAvailableWallets()
        }
    }

    private suspend fun updatePaymentStatus() {
        try {
            val dbPassphrase = activity.keyManager.getDatabasePassphrase()
            VeldaToDatabase.getInstance(activity, dbPassphrase).messageDao().updatePaymentStatus(activity.messageId, "cancelled", "")
        } catch (e: Exception) {
            Log.e("SendMoneyActivity", "Failed to update payment status", e)
        }
    }

    private suspend fun fetchSolPrice() {
        try {
            // Only a successful result stores the price; a failure result leaves the previous
            // price in place and is not logged.
            activity.solanaService.getSolPrice().onSuccess { price ->
                activity.currentSolPrice = price
            }
        } catch (e: Exception) {
            Log.e("SendMoneyActivity", "Failed to fetch SOL price", e)
        }
    }

    private suspend fun loadWalletInfo() {
        try {
            val dbPassphrase = activity.keyManager.getDatabasePassphrase()
            val db = VeldaToDatabase.getInstance(activity, dbPassphrase)
            // Drops the wallet with id main and orders the rest oldest first by createdAt, so the
            // earliest-created one becomes current.
            val wallets = db.walletDao().getAllWallets().filter { it.walletId != "main" }.sortedBy { it.createdAt }

            if (wallets.isNotEmpty()) {
                val currentWallet = wallets.first()
                activity.currentWalletId = currentWallet.walletId
                activity.currentWalletName = currentWallet.name
                activity.currentWalletAddress = currentWallet.solanaAddress

                // An empty stored address falls back to the key manager's own Solana address.
                val address = if (currentWallet.solanaAddress.isNotEmpty()) {
                    currentWallet.solanaAddress
                } else {
                    activity.keyManager.getSolanaAddress()
                }

                withContext(Dispatchers.Main) {
                    activity.onSolanaAddressUpdate(address)
                }
            } else {
                withContext(Dispatchers.Main) {
                    activity.onWalletStatusUpdate(null)
                }
            }
        } catch (e: Exception) {
            Log.e("SendMoneyActivity", "Failed to load wallet info", e)
            withContext(Dispatchers.Main) {
                activity.onWalletStatusUpdate(null)
            }
        }
    }

    private suspend fun loadAvailableWallets() {
        try {
            val dbPassphrase = activity.keyManager.getDatabasePassphrase()
            val db = VeldaToDatabase.getInstance(activity, dbPassphrase)
            // Unlike loadWalletInfo, the main wallet is kept and the list is not sorted.
            val wallets = db.walletDao().getAllWallets()

            withContext(Dispatchers.Main) {
                activity.onWalletListUpdate(wallets)
            }
        } catch (e: Exception) {
            Log.e("SendMoneyActivity", "Failed to load wallets", e)
            withContext(Dispatchers.Main) {
                activity.onWalletStatusUpdate(null)
            }
        }
    }
}
