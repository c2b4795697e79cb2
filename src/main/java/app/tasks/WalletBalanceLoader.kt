/*
 * Reads a wallet's SOL balance and token accounts, then picks four token balances by fixed mint
 * strings. It posts all five values to the activity's UI on the main thread. A failed result
 * counts as zero. A thrown exception is only logged, and the UI is left untouched.
 */
package app.tasks

import android.util.Log
import com.veldato.SwapActivity
import com.veldato.database.entities.Wallet
import com.veldato.services.SolanaService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class WalletBalanceLoader(
    private val activity: SwapActivity,
    private val wallet: Wallet
) {
    private lateinit var solanaService: SolanaService

    suspend fun load() {
        try {
            // A new service is created on every load and overwrites the lateinit field.
            solanaService = SolanaService(activity)
            val solAddress = wallet.solanaAddress
            val balanceResult = solanaService.getBalance(solAddress)
            // A failed balance check counts as 0.0
            val solBalance = balanceResult.getOrDefault(0.0)
            val accountsResult = solanaService.getTokenAccounts(solAddress)
            // A failed account lookup yields an empty list, so all four token balances fall to
            // 0.0.
            val accounts = accountsResult.getOrDefault(emptyList<SolanaService.TokenAccount>())
            // Takes the first account with this exact mint. A missing account or a null balance
            // gives 0.0.
            val usdcBalance = accounts.firstOrNull { it.mint == "EPjFWdd5AufqSSqeM2qN1xzybapC8G4wEGGkZwyTDt1v" }?.balance ?: 0.0
            val usdtBalance = accounts.firstOrNull { it.mint == "Es9vMFrzaCERmJfrF4H2FYD4KCoNkY11McCe8BenwNYB" }?.balance ?: 0.0
            val usd1Balance = accounts.firstOrNull { it.mint == "USD1ttGY1N17NEEHLmELoaybftRBUSErhqYiQzvEmuB" }?.balance ?: 0.0
            val gojoBalance = accounts.firstOrNull { it.mint == "GFJbQ7WDQry73iTaGkJcXKjvi1ViFTFmHSENgz92jFPP" }?.balance ?: 0.0
            // The UI call needs the main thread, whatever dispatcher load runs on.
            withContext(Dispatchers.Main) {
                activity.updateBalanceUI(solBalance, usdcBalance, usdtBalance, usd1Balance, gojoBalance)
            }
        } catch (e: Exception) {
            // Catches exceptions from any step, including the UI update.
            Log.e("SwapActivity", "Failed to load balance for wallet ${wallet.name}", e)
        }
    }
}
