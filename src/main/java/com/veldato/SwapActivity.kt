/*
 * Swaps between the tokens listed in MINTS inside one wallet. Typing an amount leads
 * QuoteTextWatcher to fetchQuote, which converts the amount to the source token's smallest units
 * and asks JupiterService for an order. The order kept in currentOrder is checked against the
 * loaded balances when the swap button is tapped. Confirming signs the order with the wallet's
 * private key and executes it. A change of token or wallet re-runs the watcher on the current
 * text, and fromWallet serves as both source and destination.
 */
package com.veldato

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.tasks.DialogConfirmClickListener
import app.tasks.QuoteTextWatcher
import app.tasks.SignTransactionCoroutine
import app.tasks.SwapClickListener
import app.tasks.SwapDialogClickListener
import app.tasks.SwapExecutor
import app.tasks.SwapWalletSelectionCoroutine
import app.tasks.WalletBalanceLoader
import app.tasks.fetchSwapQuote
import com.veldato.database.entities.Wallet
import com.veldato.services.JupiterService
import com.veldato.utils.GlassBottomSheetDialog
import com.veldato.utils.ThemedToast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.veldato.R
import java.util.Locale

/** Token swap in one of the user's wallets: quote as the amount is typed, confirm, sign and execute. */
class SwapActivity : WalletScreenActivity() {

    lateinit var jupiterService: JupiterService
    /**
     * The latest quote. Null means nothing can be swapped yet, and a completed swap clears it.
     */
    var currentOrder: JupiterService.JupiterOrder? = null
    /**
     * Set when a quote is requested, and the swap button refuses while it is true.
     */
    var isFetchingQuote = false
    /**
     * A pending quote request posted on quoteHandler, removed in onDestroy so it cannot run after
     * the screen is gone.
     */
    var quoteRunnable: Runnable? = null
    val quoteHandler = Handler(Looper.getMainLooper())
    lateinit var toAmountText: TextView
    lateinit var fromAmountInput: EditText
    private lateinit var amountWatcher: QuoteTextWatcher
    /**
     * JvmField makes these plain Java fields without generated getters or setters.
     */
    @JvmField var availableWallets: List<Wallet> = emptyList()
    @JvmField var fromWallet: Wallet? = null
    @JvmField var toWallet: Wallet? = null
    var fromToken = "SOL"
    var toToken = "USDC"
    /**
     * Keyed by token name, and a token with no entry reads as 0.0.
     */
    private var balances = emptyMap<String, Double>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_swap)
        // Created before the watcher and listeners are attached, since fetchQuote uses it.
        jupiterService = JupiterService(this)
        toAmountText = findViewById(R.id.toAmountText)
        fromAmountInput = findViewById(R.id.fromAmountInput)
        amountWatcher = QuoteTextWatcher(this)
        fromAmountInput.addTextChangedListener(amountWatcher)
        // Each button's listener is built with its index in this list, so the order of ids
        // matters.
        listOf(R.id.backButton, R.id.fromTokenButton, R.id.toTokenButton, R.id.walletButton, R.id.swapButton)
            .forEachIndexed { index, id -> findViewById<View>(id).setOnClickListener(SwapClickListener(this, index)) }
        lifecycleScope.launch {
            // Wallets load on IO, then the selection coroutine runs on the main thread.
            availableWallets = withContext(Dispatchers.IO) { database().walletDao().getAllWallets() }
            @Suppress("UNCHECKED_CAST")
            withContext(Dispatchers.Main, SwapWalletSelectionCoroutine(this@SwapActivity, null, 0) as suspend CoroutineScope.() -> Any?)
        }
    }

    override fun onDestroy() {
        // Removes a quote request still waiting, so it does not fire after destroy.
        quoteRunnable?.let { quoteHandler.removeCallbacks(it) }
        super.onDestroy()
    }

    fun loadBalanceForWallet(wallet: Wallet) {
        lifecycleScope.launch(Dispatchers.IO) { WalletBalanceLoader(this@SwapActivity, wallet).load() }
    }

    fun updateBalanceUI(sol: Double, usdc: Double, usdt: Double, usd1: Double, gojo: Double) {
        // The five arguments map by position to SOL, USDC, USDT, USD1 and GOJO. The old map is
        // replaced, not merged.
        balances = mapOf("SOL" to sol, "USDC" to usdc, "USDT" to usdt, "USD1" to usd1, "GOJO" to gojo)
        updateDisplay()
    }

    fun updateDisplay() {
        findViewById<TextView>(R.id.walletButton).text = fromWallet?.name ?: "No wallet"
        findViewById<TextView>(R.id.fromTokenButton).text = fromToken
        findViewById<TextView>(R.id.toTokenButton).text = toToken
        // Locale.US keeps the decimal point a dot. A SOL balance of 1.23456 shows as "Balance:
        // 1.2346 SOL", and a token with no entry shows 0.0000.
        findViewById<TextView>(R.id.balanceText).text = String.format(Locale.US, "Balance: %.4f %s", balances[fromToken] ?: 0.0, fromToken)
    }

    /** Asks for a quote for the typed amount (posted by QuoteTextWatcher after the typing pause). */
    fun fetchQuote() {
        // With no source wallet, or text that is not a number, no request is made and
        // isFetchingQuote is left unchanged.
        val wallet = fromWallet ?: return
        val amount = fromAmountInput.text.toString().toDoubleOrNull() ?: return
        // getValue throws for a name not in MINTS. In this file the tokens are only set from MINTS
        // keys or the SOL and USDC defaults.
        val inputMint = MINTS.getValue(fromToken)
        isFetchingQuote = true
        // The conversion is given the input mint, since the count of smallest units per token
        // differs between mints.
        lifecycleScope.launch { fetchSwapQuote(this@SwapActivity, inputMint, MINTS.getValue(toToken), jupiterService.toSmallestUnits(amount, inputMint), wallet) }
    }

    /**
     * Runs the watcher on the current text, so a changed token or wallet gets a new quote through
     * the same path as typing.
     */
    private fun requote() = amountWatcher.afterTextChanged(fromAmountInput.text)

    private fun showTokenSheet(isFrom: Boolean) {
        val sheet = GlassBottomSheetDialog(this)
        // These padding values are in pixels.
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(48, 48, 48, 48) }
        // Tokens are listed in MINTS order, since it is a linked map.
        MINTS.keys.forEach { token ->
            list.addView(TextView(this).apply {
                text = token
                textSize = 18f
                setPadding(0, 24, 0, 24)
                // The listener carries whether this is the from or the to sheet, plus the token
                // and the sheet to close.
                setOnClickListener(DialogConfirmClickListener(isFrom, this@SwapActivity, token, sheet))
            })
        }
        sheet.setContentView(list)
        sheet.show()
    }

    private fun showWalletSheet() {
        val sheet = GlassBottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.bottom_sheet_wallet_selector, null)
        val container = view.findViewById<LinearLayout>(R.id.walletListContainer)
        availableWallets.forEach { wallet ->
            val row = layoutInflater.inflate(R.layout.item_wallet_selector, container, false)
            row.findViewById<TextView>(R.id.walletName).text = wallet.name
            row.findViewById<TextView>(R.id.walletAddress).text = formatAddressShort(wallet.solanaAddress)
            // Picking a row calls onWalletSelected, which closes this sheet.
            row.setOnClickListener { onWalletSelected(this, wallet, sheet, it) }
            container.addView(row)
        }
        sheet.setContentView(view)
        sheet.show()
    }

    private fun showConfirmSheet(order: JupiterService.JupiterOrder) {
        val sheet = GlassBottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.bottom_sheet_confirm, null)
        // The order's output is in the destination token's smallest units, so it is converted back
        // with that token's mint.
        val out = jupiterService.fromSmallestUnits(order.outAmount, MINTS.getValue(toToken))
        view.findViewById<TextView>(R.id.summaryText).text =
            String.format(Locale.US, "%s %s → %.4f %s", fromAmountInput.text, fromToken, out, toToken)
        view.findViewById<View>(R.id.confirmButton).setOnClickListener(SwapDialogClickListener(sheet, this, 0))
        view.findViewById<View>(R.id.cancelButton).setOnClickListener(SwapDialogClickListener(sheet, this, 1))
        sheet.setContentView(view)
        sheet.show()
    }

    /** Signs the quoted order with the wallet's key and executes it; the balances are then read again. */
    private fun executeSwap() {
        // Does nothing without a quote or a source wallet.
        val order = currentOrder ?: return
        val wallet = fromWallet ?: return
        lifecycleScope.launch {
            val result = runCatching {
                // The key is read on IO. A missing key throws inside runCatching and ends as the
                // failure toast.
                val secret = withContext(Dispatchers.IO) { keyManager.getWalletPrivateKey(wallet.walletId) }
                    ?: throw IllegalStateException("Wallet key not found")
                @Suppress("UNCHECKED_CAST")
                withContext(Dispatchers.Default, SignTransactionCoroutine(this@SwapActivity, order, secret, null) as suspend CoroutineScope.() -> Any?)
                // getOrThrow turns a failed execution Result into a failure of the whole
                // runCatching.
                withContext(Dispatchers.IO) { SwapExecutor(this@SwapActivity, wallet.walletId, order).execute() }.getOrThrow()
            }
            result.onSuccess {
                ThemedToast.show(this@SwapActivity, "Swap complete")
                // Clearing the order means the swap button needs a new quote before another swap.
                currentOrder = null
                fromAmountInput.setText("")
                loadBalanceForWallet(wallet)
            }.onFailure { ThemedToast.show(this@SwapActivity, "Swap failed: ${it.message}") }
        }
    }

    /**
     * The MINTS keys are the token names shown to the user, and getValue lookups on the map throw
     * for any other name.
     */
    companion object {
        /** The tokens offered, by their mint addresses. */
        val MINTS = linkedMapOf(
            "SOL" to JupiterService.SOL_MINT,
            "USDC" to "EPjFWdd5AufqSSqeM2qN1xzybapC8G4wEGGkZwyTDt1v",
            "USDT" to "Es9vMFrzaCERmJfrF4H2FYD4KCoNkY11McCe8BenwNYB",
            "USD1" to "USD1ttGY1N17NEEHLmELoaybftRBUSErhqYiQzvEmuB",
            "GOJO" to "GFJbQ7WDQry73iTaGkJcXKjvi1ViFTFmHSENgz92jFPP",
        )

        @JvmStatic fun `onCreate$lambda$0`(activity: SwapActivity, view: View) = activity.finish()
        @JvmStatic fun `onCreate$lambda$1`(activity: SwapActivity, view: View) = activity.showTokenSheet(true)
        @JvmStatic fun `onCreate$lambda$2`(activity: SwapActivity, view: View) = activity.showTokenSheet(false)
        @JvmStatic fun `onCreate$lambda$3`(activity: SwapActivity, view: View) = activity.showWalletSheet()

        /** Swap: only a quoted amount that the balance covers goes to the confirm sheet. */
        @JvmStatic
        fun `onCreate$lambda$4`(activity: SwapActivity, view: View) {
            val order = activity.currentOrder
            val amount = activity.fromAmountInput.text.toString().toDoubleOrNull() ?: 0.0
            when {
                // Checked first: a quote still loading, no quote, or an amount that is not
                // positive.
                activity.isFetchingQuote || order == null || amount <= 0.0 -> ThemedToast.show(activity, "Enter an amount to get a quote")
                // Reached only with a quote in hand.
                activity.fromToken == activity.toToken -> ThemedToast.show(activity, "Pick two different tokens")
                // A balance not yet loaded counts as 0.0, so any positive amount is refused then.
                // For example, 2.0 against a 1.5 SOL balance also stops here.
                amount > (activity.balances[activity.fromToken] ?: 0.0) -> ThemedToast.show(activity, "Insufficient balance")
                else -> activity.showConfirmSheet(order)
            }
        }

        @JvmStatic
        fun `showBottomSheet$lambda$0`(sheet: GlassBottomSheetDialog, activity: SwapActivity, view: View) {
            // The sheet closes before the swap starts, and execution continues in the activity's
            // scope.
            sheet.dismiss()
            activity.executeSwap()
        }

        @JvmStatic fun `showBottomSheet$lambda$1`(sheet: GlassBottomSheetDialog, activity: SwapActivity, view: View) = sheet.dismiss()

        /** A token picked in the from (true) or to (false) sheet. */
        @JvmStatic
        fun `showBottomSheet$lambda$2`(isFrom: Boolean, activity: SwapActivity, token: String, sheet: GlassBottomSheetDialog, view: View) {
            // Only the side picked in the sheet changes. Picking the same token on both sides is
            // caught later by the swap button.
            if (isFrom) activity.fromToken = token else activity.toToken = token
            activity.updateDisplay()
            sheet.dismiss()
            activity.requote()
        }

        @JvmStatic
        fun onWalletSelected(activity: SwapActivity, wallet: Wallet, sheet: GlassBottomSheetDialog, view: View) {
            // Source and destination are set to the same wallet.
            activity.fromWallet = wallet
            activity.toWallet = wallet
            sheet.dismiss()
            // Balances load in the background. The display updates now and again when they arrive,
            // and the quote is refreshed for the new wallet.
            activity.loadBalanceForWallet(wallet)
            activity.updateDisplay()
            activity.requote()
        }
    }
}
