package app.tasks

import android.widget.TextView
import com.veldato.WalletSettingsActivity
import com.veldato.database.entities.Wallet

/** Applies a balance to the wallet's balance label in the UI. */
class WalletBalanceUpdateTask(
    private val activity: WalletSettingsActivity,
    private val wallet: Wallet,
    private val balanceView: TextView,
    private val balance: Double,
) {
    fun run() {
        // Only update if still on same wallet
        if (activity.currentWallet?.walletId == wallet.walletId) {
            balanceView.text = "${activity.formatBalance(balance)} SOL"
        }
    }
}
