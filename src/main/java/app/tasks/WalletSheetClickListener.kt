/*
 * Handles taps on one row of a wallet picker sheet. Action 0 switches the send screen to the given
 * wallet, and any other action value opens that wallet's settings screen. Both paths dismiss the
 * sheet.
 */
package app.tasks

import android.content.Intent
import android.view.View

import com.veldato.SendActivity
import com.veldato.WalletSettingsActivity
import com.veldato.database.entities.Wallet
import com.veldato.utils.GlassBottomSheetDialog

class WalletSheetClickListener(
        private val activity: SendActivity,
        private val wallet: Wallet,
        private val sheet: GlassBottomSheetDialog,
        private val action: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            0 -> {
                // Switch wallet
                activity.switchToWallet(wallet)
                sheet.dismiss()
            }
            else -> {
                // Open wallet settings
                val intent = Intent(activity, WalletSettingsActivity::class.java)
                intent.putExtra("WALLET_ID", wallet.walletId)
                intent.putExtra("WALLET_NAME", wallet.name)
                // IS_MAIN_WALLET is true only when the wallet id is exactly "main".
                intent.putExtra("IS_MAIN_WALLET", wallet.walletId == "main")
                activity.startActivity(intent)
                sheet.dismiss()
            }
        }
    }
}
