/*
 * Two suspend extensions on SendActivity open the database with the stored passphrase, read all
 * wallets, drop the one whose walletId is "main", and pass the rest to a UI method on the main
 * thread; any exception, including one from that UI call, is logged and replaced by
 * showWalletLoadFailure.
 */
package app.tasks

import android.util.Log
import com.veldato.SendActivity
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SendActivity.loadCurrentWallet() {
    try {
        val passphrase = KeyManager.getInstance(this).getDatabasePassphrase()
        val db = VeldaToDatabase.getInstance(this, passphrase)
        val walletDao = db.walletDao()

        val wallets = walletDao.getAllWallets()
        // For walletIds ["main", "a", "b"] the list passed on is ["a", "b"]; an empty list stays
        // empty and is still handed over.
        val filteredWallets = wallets.filter { it.walletId != "main" }

        // The DAO read above runs on the caller's dispatcher; only the UI update is moved to Main.
        withContext(Dispatchers.Main) {
            updateCurrentWallet(filteredWallets)
        }

    } catch (e: Exception) {
        // Failures are logged and, as in loadWallets, a fallback is shown on the main thread.
        Log.e("SendActivity", "Failed to load current wallet", e)
        withContext(Dispatchers.Main) {
            showWalletLoadFailure()
        }
    }
}

suspend fun SendActivity.loadWallets() {
    try {
        val passphrase = KeyManager.getInstance(this).getDatabasePassphrase()
        val db = VeldaToDatabase.getInstance(this, passphrase)
        val walletDao = db.walletDao()

        val wallets = walletDao.getAllWallets()
        val filteredWallets = wallets.filter { it.walletId != "main" }

        withContext(Dispatchers.Main) {
            // Unlike loadCurrentWallet, this passes the same filtered list to updateWalletList.
            updateWalletList(filteredWallets)
        }
    } catch (e: Exception) {
        Log.e("SendActivity", "Failed to load wallets", e)
        // Fall back on the main thread when the wallets could not be read
        withContext(Dispatchers.Main) {
            showWalletLoadFailure()
        }
    }
}
