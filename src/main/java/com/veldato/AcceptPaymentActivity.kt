/*
 * Runs the accept-payment screen: onCreate reads the contact and the quote from the intent, shows
 * the amount and preselects the main wallet. Tapping the wallet row loads all wallets into a
 * picker sheet, and the choice comes back through onAcceptWalletSelected. switchToWallet writes
 * the chosen wallet into the inherited current-wallet fields that accept reads, and accept hands
 * that address to a background task.
 */
package com.veldato

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.tasks.AcceptPaymentLambda
import app.tasks.AcceptPaymentTask
import app.tasks.ActivityUpdateContinuation
import com.veldato.crypto.NLx402Manager
import com.veldato.database.entities.Wallet
import com.veldato.utils.GlassBottomSheetDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import org.veldato.R

/** Accepts a contact's payment request: picks the wallet that receives it and tells the contact. */
class AcceptPaymentActivity : WalletScreenActivity() {

    lateinit var acceptButton: Button
    lateinit var walletNameText: TextView
    lateinit var walletAddressShort: TextView
    var paymentToken: String = "SOL"
    var contactId: Long = -1
    var paymentQuote: NLx402Manager.PaymentQuote? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_accept_payment)
        acceptButton = findViewById(R.id.acceptButton)
        walletNameText = findViewById(R.id.walletNameText)
        walletAddressShort = findViewById(R.id.walletAddressShort)
        contactId = intent.getLongExtra("CONTACT_ID", -1)
        // A missing or unparsable quote leaves paymentQuote null, and accept then refuses to start
        // the task.
        paymentQuote = intent.getStringExtra("QUOTE_JSON")?.let { runCatching { NLx402Manager.parseQuote(it) }.getOrNull() }
        // Token order: the quote's token first, then the TOKEN extra, then SOL.
        paymentToken = paymentQuote?.token ?: intent.getStringExtra("TOKEN") ?: "SOL"
        findViewById<TextView>(R.id.amountText).text = paymentQuote?.formattedAmount ?: ""
        findViewById<View>(R.id.backButton).setOnClickListener { finish() }
        findViewById<View>(R.id.walletRow).setOnClickListener {
            lifecycleScope.launch {
                val wallets = withContext(Dispatchers.IO) { database().walletDao().getAllWallets() }
                ActivityUpdateContinuation.showAcceptWalletSheet(this@AcceptPaymentActivity, ArrayList(wallets))
            }
        }
        acceptButton.setOnClickListener { accept() }
        lifecycleScope.launch {
            // With no main wallet, nothing is preselected here.
            val wallet = withContext(Dispatchers.IO) { database().walletDao().getMainWallet() } ?: return@launch
            onAcceptWalletSelected(wallet, null)
        }
    }

    fun onAcceptWalletSelected(wallet: Wallet, sheet: GlassBottomSheetDialog?) {
        // The sheet is null when the main wallet is preselected at startup.
        sheet?.dismiss()
        switchToWallet(wallet)
    }

    fun switchToWallet(wallet: Wallet) {
        currentWalletId = wallet.walletId
        currentWalletName = wallet.name
        currentWalletAddress = wallet.solanaAddress
        ActivityUpdateContinuation.showAcceptWalletName(this, wallet)
    }

    private fun accept() {
        // The lambda gets kind 0 for a missing quote and kind 1 for a missing wallet address; in
        // both cases no task starts.
        if (paymentQuote == null || currentWalletAddress.isEmpty()) {
            AcceptPaymentLambda(this, if (paymentQuote == null) 0 else 1).invoke(lifecycleScope, Continuation(EmptyCoroutineContext) {})
            return
        }
        // Disabled before the task launches, so repeated taps do not start a second accept while
        // this one runs.
        acceptButton.isEnabled = false
        lifecycleScope.launch(Dispatchers.IO) { AcceptPaymentTask(this@AcceptPaymentActivity, currentWalletAddress).run() }
    }
}
