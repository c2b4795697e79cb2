/*
 * Loads the first usable wallet from the database, opened with the key manager's passphrase, into
 * the request screen's current-wallet fields, then refreshes the screen on the main dispatcher.
 * Kind 0 sorts the candidates and also selects SOL. Any other kind keeps DAO order, requires a
 * Solana address, and falls back to a wallet list when none qualify. Errors are logged and
 * dropped.
 */
package app.tasks

import android.util.Log
import com.veldato.RequestMoneyActivity
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Wallet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun WalletLoader(kind: Int, activity: RequestMoneyActivity, chain: String) {
    if (kind == 0) {
        try {
            val passphrase = activity.keyManager.getDatabasePassphrase()
            val db = VeldaToDatabase.getInstance(activity, passphrase)
            // The wallet with id "main" is always excluded. The rest are ordered by
            // ContactComparator(8), and the first after sorting wins.
            val wallets = db.walletDao().getAllWallets()
                .filter { it.walletId != "main" }
                .sortedWith(ContactComparator(8))

            if (wallets.isNotEmpty()) {
                val primaryWallet = wallets.first()
                activity.currentWalletId = primaryWallet.walletId
                activity.currentWalletName = primaryWallet.name
                activity.currentWalletAddress = primaryWallet.solanaAddress
                activity.selectedToken = "SOL"
                // Only the displayed values fall back: an empty Solana address shows the chain
                // argument, and an empty name shows "Wallet". The stored current fields keep the
                // empty values.
                val address = primaryWallet.solanaAddress.ifEmpty { chain }
                val name = activity.currentWalletName.ifEmpty { "Wallet" }
                withContext(Dispatchers.Main) { ActivityUpdateCoroutine(activity, name, address) }
            }
        } catch (e: Exception) {
            Log.e("RequestMoneyActivity", "Failed to load wallet info", e)
        }
    } else {
        try {
            val passphrase = activity.keyManager.getDatabasePassphrase()
            val db = VeldaToDatabase.getInstance(activity, passphrase)
            val wallets = db.walletDao().getAllWallets()
                .filter { it.walletId != "main" && it.solanaAddress.isNotEmpty() }

            if (wallets.isNotEmpty()) {
                val primaryWallet = wallets.first()
                activity.currentWalletId = primaryWallet.walletId
                activity.currentWalletName = primaryWallet.name
                activity.currentWalletAddress = primaryWallet.solanaAddress
                withContext(Dispatchers.Main) { WalletInfoUpdateTask(activity, primaryWallet).run() }
            } else {
                // When no wallet has a Solana address, the list update receives the chain instead.
                withContext(Dispatchers.Main) { WalletListUpdate(activity, chain) }
            }
        } catch (e: Exception) {
            Log.e("RequestMoneyActivity", "Failed to load wallets for chain $chain", e)
        }
    }
}
