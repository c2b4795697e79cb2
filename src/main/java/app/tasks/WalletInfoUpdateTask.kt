/*
 * Copies the activity's current wallet name and a shortened form of the wallet's Solana address
 * into the activity's two header text views.
 */
package app.tasks

import com.veldato.RequestMoneyActivity
import com.veldato.database.entities.Wallet

class WalletInfoUpdateTask(
        private val activity: RequestMoneyActivity,
        private val wallet: Wallet,
) {
    fun run() {
        activity.fromWalletNameText.text = activity.currentWalletName
        activity.fromAddressShort.text = activity.formatAddressShort(wallet.solanaAddress)
    }
}
