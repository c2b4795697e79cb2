/*
 * Collects a recipient and a SOL amount, checks them, and hands the send to TransactionSender
 * inside a progress sheet. Balance and price start from the send_cache preferences and are written
 * back by saveBalanceToCache and savePriceToCache, so the form has a balance before the network
 * answers. onCreate gives seven controls a SendClickListener with their list index, fills the
 * recipient from the RECIPIENT_ADDRESS extra and starts loadCurrentWallet. switchToWallet and
 * loadWalletInfo then show the chosen wallet and start its balance load. availableBalance is the
 * limit onSubmitClick checks amounts against.
 */
package com.veldato

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.tasks.AmountFormatter
import app.tasks.AsyncTaskLambda
import app.tasks.SendClickListener
import app.tasks.TransactionSender
import app.tasks.WalletSelector
import app.tasks.loadCurrentWallet
import app.tasks.loadWallets
import com.veldato.database.entities.Wallet
import com.veldato.utils.GlassBottomSheetDialog
import com.veldato.utils.ThemedToast
import kotlinx.coroutines.launch
import org.veldato.R
import java.util.Locale

/** Sends SOL from one of our wallets to an address. */
class SendActivity : WalletScreenActivity() {

    var availableBalance: Double = 0.0
    var currentTokenPrice: Double = 0.0
    var selectedCurrency: String = "SOL"
    /**
     * Opened on first use, which is the read in onCreate.
     */
    private val cache by lazy { getSharedPreferences("send_cache", Context.MODE_PRIVATE) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send)
        // On a first run both values are 0, so until a balance loads every positive amount is
        // refused as insufficient.
        availableBalance = cache.getFloat("balance", 0f).toDouble()
        currentTokenPrice = cache.getFloat("price", 0f).toDouble()
        val ids = listOf(R.id.backButton, R.id.walletRow, R.id.maxButton, R.id.pasteButton, R.id.currencySolButton, R.id.clearButton, R.id.reviewButton)
        ids.forEachIndexed { index, id -> findViewById<View>(id).setOnClickListener(SendClickListener(this, index)) }
        // A missing extra leaves the field empty.
        findViewById<EditText>(R.id.recipientAddressInput).setText(intent.getStringExtra("RECIPIENT_ADDRESS") ?: "")
        lifecycleScope.launch { loadCurrentWallet() }
    }

    fun updateCurrentWallet(wallets: List<Wallet>) = WalletSelector(ArrayList(wallets), this, 0).select()

    fun updateWalletList(wallets: List<Wallet>) = WalletSelector(ArrayList(wallets), this, 1).select()

    fun showWalletLoadFailure() = ThemedToast.show(this, "Failed to load wallets")

    /** Shows the current wallet and loads its balance. */
    fun loadWalletInfo() {
        findViewById<TextView>(R.id.walletNameText).text = currentWalletName
        findViewById<TextView>(R.id.walletAddressShort).text = formatAddressShort(currentWalletAddress)
        // With no address, no balance request is made, but the name and short address are still
        // shown.
        if (currentWalletAddress.isNotEmpty()) loadWalletBalance()
    }

    fun loadWalletBalance() {
        lifecycleScope.launch { AsyncTaskLambda(null, null, this@SendActivity, 17).invoke(this) }
    }

    fun selectCurrency(currency: String) {
        selectedCurrency = currency
        findViewById<TextView>(R.id.currencyText).text = currency
    }

    fun switchToWallet(wallet: Wallet) {
        currentWalletId = wallet.walletId
        currentWalletName = wallet.name
        currentWalletAddress = wallet.solanaAddress
        loadWalletInfo()
    }

    suspend fun loadWalletBalanceText(wallet: Wallet): String {
        // getOrThrow turns a failed balance Result into an exception for the caller instead of a
        // text.
        val balance = solanaService.getBalance(wallet.solanaAddress).getOrThrow()
        return "${formatBalance(balance)} SOL"
    }

    fun openWallet(walletId: String, walletName: String) {
        val intent = Intent(this, WalletSettingsActivity::class.java)
        intent.putExtra("WALLET_ID", walletId)
        intent.putExtra("WALLET_NAME", walletName)
        // Only the walletId main is flagged as the main wallet.
        intent.putExtra("IS_MAIN_WALLET", walletId == "main")
        startActivity(intent)
    }

    /**
     * Stored as a Float, so only about seven significant digits survive: 1234.56789 comes back
     * near 1234.5679.
     */
    fun saveBalanceToCache(balance: Double) = cache.edit().putFloat("balance", balance.toFloat()).apply()

    fun savePriceToCache(price: Double) = cache.edit().putFloat("price", price.toFloat()).apply()

    companion object {
        /** 2, 4 or 6 decimals by size, as AmountFormatter picks them. */
        @JvmStatic
        fun formatAmount(amount: Double): String = AmountFormatter.formatAmount(AmountFormatter(), amount)

        @JvmStatic
        fun formatBalance(balance: Double): String = String.format(Locale.US, "%.4f", balance)

        @JvmStatic fun `onCreate$lambda$0`(activity: SendActivity, view: View) = activity.finish()

        @JvmStatic fun `onCreate$lambda$1`(activity: SendActivity, view: View) {
            activity.lifecycleScope.launch { activity.loadWallets() }
        }

        @JvmStatic fun `onCreate$lambda$2`(activity: SendActivity, view: View) {
            // Fills in the whole availableBalance, which may still be the cached value if the
            // fresh balance has not arrived.
            activity.findViewById<EditText>(R.id.balanceAmount).setText(formatAmount(activity.availableBalance))
        }

        @JvmStatic fun `onCreate$lambda$3`(activity: SendActivity, view: View) {
            val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Takes the first clip item's text, trimmed. With no clip or no text, the field is
            // left as it was.
            val text = clipboard.primaryClip?.getItemAt(0)?.text?.toString()?.trim() ?: return
            activity.findViewById<EditText>(R.id.recipientAddressInput).setText(text)
        }

        @JvmStatic fun `onCreate$lambda$4`(activity: SendActivity, view: View) = activity.selectCurrency("SOL")

        @JvmStatic fun `onCreate$lambda$5`(activity: SendActivity, view: View) {
            activity.findViewById<EditText>(R.id.recipientAddressInput).setText("")
            activity.findViewById<EditText>(R.id.balanceAmount).setText("")
        }

        @JvmStatic fun `onCreate$lambda$6`(activity: SendActivity, view: View) {
            // Passes the two inputs so onSubmitClick reads their text at the moment of the tap.
            onSubmitClick(activity.findViewById(R.id.recipientAddressInput), activity.findViewById(R.id.balanceAmount), activity, view)
        }

        /** Checks the form, then sends with a progress sheet that ends in the signature or the error. */
        @JvmStatic
        fun onSubmitClick(recipientInput: EditText, amountInput: EditText, activity: SendActivity, view: View) {
            val recipient = recipientInput.text.toString().trim()
            // Unparsable text gives null, which the second check refuses like a zero.
            val amount = amountInput.text.toString().toDoubleOrNull()
            // Checks run in order and only the first failing one is shown. At this point the
            // recipient only has to be non-empty.
            when {
                recipient.isEmpty() -> ThemedToast.show(activity, "Enter a recipient address")
                amount == null || amount <= 0 -> ThemedToast.show(activity, "Enter an amount")
                // The comparison is strict, so with a balance of 1.5 an amount of 2 is refused and
                // 1.5 passes.
                amount > activity.availableBalance -> ThemedToast.show(activity, "Insufficient balance")
                else -> {
                    val sheet = GlassBottomSheetDialog(activity)
                    // Inflated with no parent, then set as the sheet's content before show.
                    val root = activity.layoutInflater.inflate(R.layout.bottom_sheet_transaction, null)
                    sheet.setContentView(root)
                    sheet.show()
                    activity.lifecycleScope.launch {
                        // TransactionSender receives every view of the sheet and the sheet itself,
                        // so the status, signature, copy, done and error parts are all left to it.
                        TransactionSender(
                            amount, activity, recipient,
                            root.findViewById(R.id.statusText), root.findViewById<ProgressBar>(R.id.progressBar),
                            root.findViewById<ImageView>(R.id.successIcon), root.findViewById(R.id.titleText),
                            root.findViewById<LinearLayout>(R.id.signatureLayout), root.findViewById(R.id.signatureText),
                            root.findViewById<ImageView>(R.id.copyButton), root.findViewById<Button>(R.id.doneButton), root,
                            root.findViewById<ImageView>(R.id.errorIcon), root.findViewById(R.id.errorText), sheet,
                        )
                    }
                }
            }
        }
    }
}
