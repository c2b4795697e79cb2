package com.veldato

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.tasks.ActivityUpdateContinuation
import app.tasks.ActivityUpdateCoroutine
import com.veldato.database.entities.Wallet
import com.veldato.utils.GlassBottomSheetDialog
import com.veldato.utils.ThemedToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.veldato.R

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
        findViewById<View>(R.id.backButton).setOnClickListener { finish() }
        findViewById<View>(R.id.walletRow).setOnClickListener {
            lifecycleScope.launch {
                val all = withContext(Dispatchers.IO) { database().walletDao().getAllWallets() }
                ActivityUpdateContinuation.showRequestWalletSheet(this@RequestMoneyActivity, all)
            }
        }
        lifecycleScope.launch {
            val all = withContext(Dispatchers.IO) { database().walletDao().getAllWallets() }
            wallets.addAll(all)
            val wallet = all.maxByOrNull { it.lastUsedAt }
            if (wallet == null) ActivityUpdateContinuation.showNoRequestWallet(this@RequestMoneyActivity, selectedToken)
            else switchToWallet(wallet)
        }
    }

    fun switchToWallet(wallet: Wallet) {
        currentWallet = wallet
        currentWalletId = wallet.walletId
        currentWalletName = wallet.name
        currentWalletAddress = wallet.solanaAddress
        lifecycleScope.launch { ActivityUpdateCoroutine(this@RequestMoneyActivity, wallet.name, wallet.solanaAddress) }
    }

    fun onWalletSelected(wallet: Wallet, sheet: GlassBottomSheetDialog) {
        sheet.dismiss()
        switchToWallet(wallet)
    }

    /** The request and send buttons follow the chosen payment type. */
    fun updatePaymentTypeUI() {
        requestNowButton.visibility = if (selectedPaymentType == "request") View.VISIBLE else View.GONE
        sendNowButton.visibility = if (selectedPaymentType == "send") View.VISIBLE else View.GONE
    }

    /** Shows a wallet's SOL balance in its picker row. */
    suspend fun loadWalletBalance(wallet: Wallet, balanceText: TextView, settingsButton: View, loading: MutableMap<String?, Boolean>) {
        val balance = solanaService.getBalance(wallet.solanaAddress)
        loading[wallet.walletId] = false
        balanceText.text = balance.map { "${SendActivity.formatBalance(it)} SOL" }.getOrDefault("Unavailable")
        settingsButton.visibility = View.VISIBLE
    }

    fun showLoading(loading: Boolean) {
        requestNowButton.isEnabled = !loading
        sendNowButton.isEnabled = !loading
    }

    fun showError() {
        ThemedToast.show(this, "Something went wrong")
    }
}
