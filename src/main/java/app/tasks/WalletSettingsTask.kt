/*
 * Exports a wallet's seed phrase and Base58-encoded private key to the settings screen, switching
 * to the main thread for the display step, and records when the wallet was last used.
 */
package app.tasks

import android.util.Log
import com.veldato.WalletSettingsActivity
import com.veldato.crypto.KeyManager
import com.veldato.database.entities.Wallet
import com.veldato.utils.ThemedToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class WalletSettingsTask(
    private val activity: WalletSettingsActivity,
    private val wallet: Wallet
) {

    suspend fun execute() {
        try {
            val keyManager = KeyManager.getInstance(activity)
            val seedPhrase = keyManager.getWalletSeedPhrase(wallet.walletId)
            // A missing private key stays null rather than failing the export.
            val privateKey = keyManager.getWalletPrivateKey(wallet.walletId)?.let {
                org.bitcoinj.core.Base58.encode(it)
            }

            withContext(Dispatchers.Main) {
                UiUpdateJob(1, seedPhrase, privateKey, activity, wallet).run()
            }
        } catch (e: Exception) {
            Log.e("WalletSettings", "Failed to export wallet", e)
            withContext(Dispatchers.Main) {
                ThemedToast.show(activity, "Failed to export wallet")
            }
        }
    }

    suspend fun updateLastUsed() {
        activity.database().walletDao().updateLastUsed(wallet.walletId, System.currentTimeMillis())
    }
}
