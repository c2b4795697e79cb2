/*
 * Lets the user either send an amount straight to a contact or create a payment request paid into
 * one of their own wallets. onCreate shows the recipient name from the RECIPIENT_NAME extra and
 * gives each button a RequestMoneyClickListener with an action code. It then runs
 * RequestMoneyLoadTask modes 0 and 1 in that order before reading currentWallet: a null wallet
 * shows the no-wallet state, otherwise switchToWallet makes it current. The wallet row opens a
 * picker whose choice comes back through onWalletSelected. Confirming a request builds a quote
 * with NLx402Manager for currentWalletAddress. The details sheet keeps requestText and the sheet
 * itself for the copy, share and cancel handlers.
 */
package com.veldato

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.tasks.ActivityUpdateContinuation
import app.tasks.ActivityUpdateCoroutine
import app.tasks.RequestMoneyClickListener
import app.tasks.RequestMoneyLoadTask
import app.tasks.RequestMoneyFeedbackTask
import app.tasks.SendPaymentJob2
import app.tasks.ShowRequestDetailsTask
import com.veldato.crypto.NLx402Manager
import com.veldato.database.entities.Wallet
import com.veldato.utils.GlassBottomSheetDialog
import com.veldato.utils.ThemedToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.veldato.R
import java.math.BigDecimal

/** Asks a contact for money: the amount, the token and the wallet that receives it. */
class RequestMoneyActivity : WalletScreenActivity() {

    lateinit var requestNowButton: Button
    lateinit var sendNowButton: Button
    lateinit var fromWalletNameText: TextView
    lateinit var fromAddressShort: TextView
    lateinit var currencyIcon: ImageView
    lateinit var amountInput: EditText
    var selectedToken: String = "SOL"
    var selectedPaymentType: String = "request"
    var currentSolPrice: Double = 0.0
    val wallets = ArrayList<Wallet>()
    var currentWallet: Wallet? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_request_money)
        requestNowButton = findViewById(R.id.requestNowButton)
        sendNowButton = findViewById(R.id.sendNowButton)
        fromWalletNameText = findViewById(R.id.fromWalletNameText)
        fromAddressShort = findViewById(R.id.fromAddressShort)
        currencyIcon = findViewById(R.id.currencyIcon)
        amountInput = findViewById(R.id.amountInput)
        findViewById<TextView>(R.id.recipientName).text = intent.getStringExtra("RECIPIENT_NAME") ?: ""
        listOf(R.id.sendNowButton to 0, R.id.amountInput to 3, R.id.requestNowButton to 5, R.id.backButton to 6)
            .forEach { (id, action) -> findViewById<View>(id).setOnClickListener(RequestMoneyClickListener(this, action)) }
        // The picker lists every wallet, including ones without an address. The list is read on
        // the IO dispatcher and the sheet is shown back on the main thread.
        findViewById<View>(R.id.walletRow).setOnClickListener {
            lifecycleScope.launch {
                val all = withContext(Dispatchers.IO) { database().walletDao().getAllWallets() }
                ActivityUpdateContinuation.showRequestWalletSheet(this@RequestMoneyActivity, all)
            }
        }
        lifecycleScope.launch {
            RequestMoneyLoadTask(0, this@RequestMoneyActivity).run()
            RequestMoneyLoadTask(1, this@RequestMoneyActivity).run()
            // Read only after both load tasks' run calls have returned.
            val wallet = currentWallet
            if (wallet == null) ActivityUpdateContinuation.showNoRequestWallet(this@RequestMoneyActivity, selectedToken)
            else switchToWallet(wallet)
        }
    }

    fun switchToWallet(wallet: Wallet) {
        currentWallet = wallet
        // Besides currentWallet, the inherited id, name and address fields are set.
        // onConfirmClicked reads these for the quote and its description.
        currentWalletId = wallet.walletId
        currentWalletName = wallet.name
        currentWalletAddress = wallet.solanaAddress
        lifecycleScope.launch { ActivityUpdateCoroutine(this@RequestMoneyActivity, wallet.name, wallet.solanaAddress) }
    }

    fun onWalletSelected(wallet: Wallet, sheet: GlassBottomSheetDialog) {
        sheet.dismiss()
        switchToWallet(wallet)
    }

    /** The request button follows the chosen payment type; Send now pays the recipient directly. */
    fun updatePaymentTypeUI() {
        // Only the value request shows the button; any other value hides it, and the send button
        // is left as it is.
        requestNowButton.visibility = if (selectedPaymentType == "request") View.VISIBLE else View.GONE
    }

    /** Shows a wallet's SOL balance in its picker row. */
    suspend fun loadWalletBalance(wallet: Wallet, balanceText: TextView, settingsButton: View, loading: MutableMap<String?, Boolean>) {
        val balance = solanaService.getBalance(wallet.solanaAddress)
        // The wallet's loading flag clears once the fetch returns, whether it succeeded or not. A
        // failure shows Unavailable.
        loading[wallet.walletId] = false
        balanceText.text = balance.map { "${SendActivity.formatBalance(it)} SOL" }.getOrDefault("Unavailable")
        settingsButton.visibility = View.VISIBLE
    }

    fun showLoading(loading: Boolean) {
        // Both buttons are disabled together, so neither action can start while loading is true.
        requestNowButton.isEnabled = !loading
        sendNowButton.isEnabled = !loading
    }

    fun showError() {
        ThemedToast.show(this, "Something went wrong")
    }

    private var requestSheet: GlassBottomSheetDialog? = null
    private var requestText = ""

    /**
     * Empty or unparsable text, such as 1,5, counts as 0.0, which both handlers reject as no
     * amount.
     */
    private fun amount(): Double = amountInput.text.toString().toDoubleOrNull() ?: 0.0

    /** The request's details: its amount, the address it is paid to, and copy, share and close. */
    fun showRequestDetailsBottomSheet(amount: Double, quoteId: String, tokenMint: String, receiverAddress: String) {
        // stripTrailingZeros with toPlainString keeps the amount readable: 1.50 shows as 1.5, and
        // 100.0 shows as 100 rather than 1E+2.
        requestText = "Pay ${BigDecimal.valueOf(amount).stripTrailingZeros().toPlainString()} $tokenMint to $receiverAddress (request $quoteId)"
        val sheet = GlassBottomSheetDialog(this)
        val content = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(48, 48, 48, 48) }
        content.addView(TextView(this).apply { text = requestText })
        listOf(R.string.copy to 1, R.string.share to 2, R.string.cancel to 4).forEach { (label, action) ->
            content.addView(TextView(this).apply {
                text = getString(label)
                setPadding(0, 24, 0, 24)
                setOnClickListener(RequestMoneyClickListener(this@RequestMoneyActivity, action))
            })
        }
        sheet.setContentView(content)
        // Kept so onCancelClicked can dismiss this sheet. A newer sheet replaces the reference.
        requestSheet = sheet
        sheet.show()
    }

    companion object {
        /** Send now: the amount goes straight to the contact's address. */
        @JvmStatic
        fun onSendClicked(activity: RequestMoneyActivity, view: View) {
            val amount = activity.amount()
            if (amount <= 0.0) return ThemedToast.show(activity, "Enter an amount")
            // Disabled before the job starts, so a second tap cannot start another payment while
            // the first runs.
            activity.sendNowButton.isEnabled = false
            // SendPaymentJob2 runs on the IO dispatcher, not the main thread.
            activity.lifecycleScope.launch(Dispatchers.IO) { SendPaymentJob2(activity, amount).run() }
        }

        /** Request: a quote to be paid to the chosen wallet, shown with its details. */
        @JvmStatic
        fun onConfirmClicked(activity: RequestMoneyActivity, view: View) {
            val amount = activity.amount()
            if (amount <= 0.0) return ThemedToast.show(activity, "Enter an amount")
            // The quote is paid to the current wallet's address in the selected token, and its
            // description names that wallet.
            val quote = NLx402Manager.createQuoteFromAmount(activity.currentWalletAddress, BigDecimal.valueOf(amount), activity.selectedToken,
                "Payment to ${activity.currentWalletName}", null, activity.currentWalletName, 0L)
            // A null quote or an empty wallet address goes to RequestMoneyFeedbackTask mode 0, and
            // no details sheet is shown.
            if (quote == null || activity.currentWalletAddress.isEmpty()) return RequestMoneyFeedbackTask(0, activity).run()
            ShowRequestDetailsTask(activity, amount, quote, activity.selectedToken, activity.currentWalletAddress).run()
        }

        /**
         * Selecting all lets the next keystrokes replace the whole amount.
         */
        @JvmStatic fun onAmountClicked(activity: RequestMoneyActivity, view: View) { activity.amountInput.selectAll() }

        @JvmStatic
        fun onCopyClicked(activity: RequestMoneyActivity, view: View) {
            // Copies requestText, which stays empty until a details sheet has been built.
            activity.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("Payment request", activity.requestText))
            ThemedToast.show(activity, "Copied")
        }

        @JvmStatic
        fun onShareClicked(activity: RequestMoneyActivity, view: View) {
            val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, activity.requestText)
            activity.startActivity(Intent.createChooser(send, null))
        }

        /**
         * With no sheet built yet, the null check makes this do nothing.
         */
        @JvmStatic fun onCancelClicked(activity: RequestMoneyActivity, view: View) { activity.requestSheet?.dismiss() }

        @JvmStatic fun onBackClicked(activity: RequestMoneyActivity, view: View) = activity.finish()
    }
}
