/*
 * Pays a contact from the wallet chosen in the header, or pays an incoming payment request whose
 * quote arrives as JSON in the launching intent. onCreate reads the intent extras and parses the
 * quote before anything else, because updatePaymentTypeUI and amount() both branch on whether a
 * quote exists. The send button opens a confirm sheet. Its confirm handler disables the button and
 * hands the amount to a background job, and finishSend later re-enables the button or closes out.
 * A wallet choice goes through switchToWallet, which sets the current wallet fields shared with
 * WalletScreenActivity.
 */
package com.veldato

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.tasks.ActivityUpdateContinuation
import app.tasks.SendMoneyClickListener
import app.tasks.SendMoneyTask
import app.tasks.SendMoneyWalletUpdater
import app.tasks.WalletHeaderUpdater
import app.tasks.sendMoneyPaymentRequest
import app.tasks.sendPaymentJob
import com.veldato.crypto.NLx402Manager
import com.veldato.database.entities.Wallet
import com.veldato.services.SolanaService
import com.veldato.utils.GlassBottomSheetDialog
import com.veldato.utils.ThemedToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.veldato.R

/** Pays a contact, or answers a payment request, from one of our wallets. */
class SendMoneyActivity : WalletScreenActivity() {

    lateinit var sendNowButton: Button
    lateinit var walletNameText: TextView
    lateinit var walletAddressShort: TextView
    lateinit var currencyIcon: ImageView
    lateinit var recipientName: TextView
    var selectedToken: String = "SOL"
    var messageId: String = ""
    var contactId: Long = -1
    var currentSolPrice: Double = 0.0
    var paymentRequestQuote: NLx402Manager.PaymentQuote? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_money)
        sendNowButton = findViewById(R.id.sendNowButton)
        walletNameText = findViewById(R.id.walletNameText)
        walletAddressShort = findViewById(R.id.walletAddressShort)
        currencyIcon = findViewById(R.id.currencyIcon)
        recipientName = findViewById(R.id.recipientName)
        recipientName.text = intent.getStringExtra("RECIPIENT_NAME") ?: ""
        contactId = intent.getLongExtra("CONTACT_ID", -1)
        messageId = intent.getStringExtra("MESSAGE_ID") ?: ""
        // A quote that fails to parse becomes null, so the screen falls back to the typed-amount
        // mode instead of crashing.
        paymentRequestQuote = intent.getStringExtra("QUOTE_JSON")?.let { runCatching { NLx402Manager.parseQuote(it) }.getOrNull() }
        findViewById<View>(R.id.backButton).setOnClickListener { finish() }
        findViewById<View>(R.id.walletRow).setOnClickListener {
            lifecycleScope.launch {
                // The wallet list is read on the IO dispatcher, then the sheet is shown back on
                // the main thread this launch started on.
                val all = withContext(Dispatchers.IO) { database().walletDao().getAllWallets() }
                ActivityUpdateContinuation.showSendWalletSheet(this@SendMoneyActivity, all)
            }
        }
        // Runs off the main thread and is cancelled with the activity's lifecycle.
        lifecycleScope.launch(Dispatchers.IO) { SendMoneyTask(2, this@SendMoneyActivity).run() }
        // Must follow the quote parsing above, since it reads paymentRequestQuote to decide
        // whether the amount field is shown.
        updatePaymentTypeUI()
        sendNowButton.setOnClickListener { showConfirmSheet() }
    }

    /** The amount to send: the request's when one is being paid, else the typed one. */
    private fun amount(): Double = paymentRequestQuote?.let { it.amount / SolanaService.LAMPORTS_PER_SOL }
        ?: findViewById<EditText>(R.id.amountInput).text.toString().toDoubleOrNull() ?: 0.0

    private fun showConfirmSheet() {
        // Zero, negative and unparsable input all land here, since amount() turns text such as
        // "abc" into 0.0. With a quote, the quote's amount is checked instead: 2,500,000 lamports
        // over a constant of 1,000,000,000 gives 0.0025 and passes.
        if (amount() <= 0.0) {
            ThemedToast.show(this, "Enter an amount")
            return
        }
        val sheet = GlassBottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.bottom_sheet_confirm, null)
        // The summary uses the same amount() computation that the confirm handler reads again
        // before sending.
        view.findViewById<TextView>(R.id.summaryText).text = "${SendActivity.formatBalance(amount())} $selectedToken → ${recipientName.text}"
        view.findViewById<View>(R.id.confirmButton).setOnClickListener(SendMoneyClickListener(sheet, this))
        view.findViewById<View>(R.id.cancelButton).setOnClickListener(SendMoneyClickListener(this, sheet))
        sheet.setContentView(view)
        sheet.show()
    }

    /**
     * Updates the current wallet fields inherited from WalletScreenActivity, which later sends
     * read, then builds a header update from the new name and address.
     */
    fun switchToWallet(wallet: Wallet) {
        currentWalletId = wallet.walletId
        currentWalletName = wallet.name
        currentWalletAddress = wallet.solanaAddress
        WalletHeaderUpdater(wallet.name, wallet.solanaAddress, 0)
    }

    fun onWalletSelected(wallet: Wallet, sheet: GlassBottomSheetDialog) {
        sheet.dismiss()
        switchToWallet(wallet)
    }

    fun onSolanaAddressUpdate(address: String) = WalletHeaderUpdater(currentWalletName, address, 0)

    /**
     * A null status hands off to SendMoneyWalletUpdater. Any other string replaces the text in
     * walletNameText, so status messages and wallet names share that one view.
     */
    fun onWalletStatusUpdate(status: String?) {
        if (status == null) SendMoneyWalletUpdater(this, 2).run() else walletNameText.text = status
    }

    fun onWalletListUpdate(wallets: List<Wallet>) {
        // The first wallet in the list becomes current. An empty list takes the same path as a
        // null status.
        wallets.firstOrNull()?.let { switchToWallet(it) } ?: onWalletStatusUpdate(null)
    }

    /** A payment request being answered shows its amount; the amount can't be changed then. */
    fun updatePaymentTypeUI() {
        val quote = paymentRequestQuote
        findViewById<TextView>(R.id.amountText).text = quote?.formattedAmount ?: ""
        findViewById<View>(R.id.amountInput).visibility = if (quote == null) View.VISIBLE else View.GONE
    }

    /**
     * Clears the wallet's loading flag before setting the text, whether or not the balance call
     * succeeded, and a failed Result shows "Unavailable". It touches views after suspending, so it
     * must be called from a coroutine on the main thread.
     */
    suspend fun loadWalletBalance(wallet: Wallet, balanceText: TextView, settingsButton: View, loading: MutableMap<String?, Boolean>) {
        val balance = solanaService.getBalance(wallet.solanaAddress)
        loading[wallet.walletId] = false
        balanceText.text = balance.map { "${SendActivity.formatBalance(it)} SOL" }.getOrDefault("Unavailable")
        settingsButton.visibility = View.VISIBLE
    }

    /** Ends the send: success closes the screen, failure re-enables the button and says why. */
    fun finishSend(success: Boolean, error: String?) {
        // A null error goes to SendMoneyWalletUpdater with 1 on success and 0 otherwise. So a
        // failure that carries no message does not re-enable the button here.
        if (error == null) SendMoneyWalletUpdater(this, if (success) 1 else 0).run()
        else {
            // Undoes the disabling done by the confirm handler, so the user can try again.
            sendNowButton.isEnabled = true
            ThemedToast.show(this, error)
        }
    }

    companion object {
        /** Confirm: a request being answered is paid; otherwise the amount goes to the contact as a payment request. */
        @JvmStatic
        fun onSheetFirstButtonClick(activity: SendMoneyActivity, sheet: GlassBottomSheetDialog, view: View) {
            sheet.dismiss()
            // Stays disabled until finishSend reports an error, which keeps a second tap from
            // starting a second send.
            activity.sendNowButton.isEnabled = false
            // Read on the main thread before switching to IO, because amount() reads the EditText.
            val amount = activity.amount()
            activity.lifecycleScope.launch(Dispatchers.IO) {
                // A quote means a request is being paid. Without one, the amount goes to the
                // contact as a new payment request.
                if (activity.paymentRequestQuote != null) sendPaymentJob(activity, amount) else activity.sendMoneyPaymentRequest(amount)
            }
        }

        /** Cancel: a request being answered is marked cancelled. */
        @JvmStatic
        fun onSheetSecondButtonClick(activity: SendMoneyActivity, sheet: GlassBottomSheetDialog, view: View) {
            sheet.dismiss()
            // Only a screen opened with a message id has a request to cancel. Otherwise cancelling
            // just closes the sheet.
            if (activity.messageId.isNotEmpty()) activity.lifecycleScope.launch(Dispatchers.IO) { SendMoneyTask(0, activity).run() }
        }
    }
}
