/*
 * Fills the send-money wallet header. When drawableRes is 0 it shows the current wallet name, the
 * shortened address and the Solana icon and refreshes the payment-type UI; any other value shows a
 * setup prompt instead.
 */
package app.tasks

import com.veldato.SendMoneyActivity
import org.veldato.R

/**
 * Wallet header UI update.
 */
fun SendMoneyActivity.WalletHeaderUpdater(walletName: String, walletAddress: String, drawableRes: Int) {
    when (drawableRes) {
        0 -> {
            walletNameText.text = currentWalletName
            walletAddressShort.text = formatAddressShort(walletAddress)
            currencyIcon.setImageResource(R.drawable.ic_solana)
            updatePaymentTypeUI()
        }
        else -> {
            walletNameText.text = "No wallet"
            walletAddressShort.text = "Set up $walletName wallet"
        }
    }
}
