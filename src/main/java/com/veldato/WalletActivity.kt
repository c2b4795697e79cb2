/*
 * The wallet's home screen. handleRefresh shows the refresh spinner and runs loadSolanaWallet on
 * an IO thread. onWalletLoaded hands a wallet to renderWalletAndStop, while onWalletLoadFailed
 * stops the spinner and shows a toast. renderWallet writes the name, the short address and both
 * balances from walletBalanceSol and solPriceUsd, so those fields need their values before it
 * runs. Ten buttons share one listener class keyed by list index; choosing a wallet marks it last
 * used and refreshes.
 */
package com.veldato

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.tasks.ActivityUpdateContinuation
import app.tasks.WalletClickListener
import app.tasks.loadSolanaWallet
import com.veldato.database.entities.Wallet
import com.veldato.utils.ThemedToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.veldato.R
import java.util.Locale

/** The wallet home: balance of the current wallet, and send, receive, swap, history and settings. */
class WalletActivity : WalletScreenActivity() {

    /**
     * Assigned in onCreate; onResume and every handler run after that.
     */
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * The setter is renamed because setCurrentWallet(Wallet) below would otherwise have the same
     * JVM signature as the property's setter.
     */
    @set:JvmName("assignCurrentWallet")
    var currentWallet: Wallet? = null
    /**
     * Read by renderWallet; it stays 0.0 until something sets it.
     */
    var walletBalanceSol: Double = 0.0
    var solPriceUsd: Double = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet)
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        // Pull-to-refresh and onResume both go through handleRefresh.
        swipeRefreshLayout.setOnRefreshListener { handleRefresh(this) }
        // Each button's listener gets its index in this list, e.g. sendButton 1 and
        // walletSwitchButton 9.
        listOf(R.id.backButton, R.id.sendButton, R.id.receiveButton, R.id.copyAddressButton, R.id.settingsButton,
            R.id.swapButton, R.id.historyButton, R.id.refreshButton, R.id.exportButton, R.id.walletSwitchButton)
            .forEachIndexed { mode, id -> findViewById<View>(id).setOnClickListener(WalletClickListener(this, mode)) }
        findViewById<View>(R.id.createWalletButton).setOnClickListener { startActivity(Intent(this, CreateWalletActivity::class.java)) }
        findViewById<View>(R.id.importWalletButton).setOnClickListener { startActivity(Intent(this, ImportWalletActivity::class.java)) }
    }

    /** Shown again after a wallet is created, imported or picked elsewhere. */
    override fun onResume() {
        super.onResume()
        // onResume also runs after onCreate, so the first load starts here.
        handleRefresh(this)
    }

    fun shorten(address: String): String = formatAddressShort(address)

    fun renderWallet(wallet: Wallet) {
        currentWallet = wallet
        findViewById<TextView>(R.id.walletNameText).text = wallet.name
        findViewById<TextView>(R.id.walletAddressShort).text = shorten(wallet.solanaAddress)
        // Locale.US keeps a dot as the decimal mark, e.g. 1.23456 shows "1.2346 SOL"; the USD line
        // is the balance times the price, e.g. 2.0 × 150.0 gives "$300.00".
        findViewById<TextView>(R.id.balanceText).text = String.format(Locale.US, "%.4f SOL", walletBalanceSol)
        findViewById<TextView>(R.id.balanceUsdText).text = String.format(Locale.US, "$%.2f", walletBalanceSol * solPriceUsd)
    }

    /**
     * Only the views and the spinner change; currentWallet and the balance fields keep their
     * values.
     */
    fun clearWalletState() {
        swipeRefreshLayout.isRefreshing = false
        findViewById<TextView>(R.id.walletNameText).text = "No wallet"
        findViewById<TextView>(R.id.walletAddressShort).text = ""
        findViewById<TextView>(R.id.balanceText).text = "0 SOL"
        findViewById<TextView>(R.id.balanceUsdText).text = ""
    }

    fun onWalletLoaded(wallet: Wallet) = ActivityUpdateContinuation.renderWalletAndStop(this, wallet)

    fun onWalletLoadFailed() {
        swipeRefreshLayout.isRefreshing = false
        ThemedToast.show(this, "Failed to load wallet")
    }

    fun setCurrentWallet(wallet: Wallet) {
        lifecycleScope.launch {
            // The last-used time is written first, so the refresh that follows loads after the
            // write.
            withContext(Dispatchers.IO) { database().walletDao().updateLastUsed(wallet.walletId, System.currentTimeMillis()) }
            handleRefresh(this@WalletActivity)
        }
    }

    fun openWalletSettings(wallet: Wallet) {
        val intent = Intent(this, WalletSettingsActivity::class.java)
        intent.putExtra("WALLET_ID", wallet.walletId)
        intent.putExtra("WALLET_NAME", wallet.name)
        // A wallet whose id is "main" is flagged as the main wallet.
        intent.putExtra("IS_MAIN_WALLET", wallet.walletId == "main")
        startActivity(intent)
    }

    companion object {
        @JvmStatic
        fun handleRefresh(activity: WalletActivity) {
            activity.swipeRefreshLayout.isRefreshing = true
            // The spinner is turned on from the caller's thread before the load moves to an IO
            // thread.
            activity.lifecycleScope.launch(Dispatchers.IO) { activity.loadSolanaWallet() }
        }

        @JvmStatic fun onBackClick(activity: WalletActivity, view: View) = activity.finish()
        @JvmStatic fun onSendClick(activity: WalletActivity, view: View) = activity.startActivity(Intent(activity, SendActivity::class.java))
        @JvmStatic fun onReceiveClick(activity: WalletActivity, view: View) = activity.startActivity(Intent(activity, ReceiveActivity::class.java))

        @JvmStatic fun onCopyAddressClick(activity: WalletActivity, view: View) {
            // Without a current wallet, nothing is copied.
            val address = activity.currentWallet?.solanaAddress ?: return
            val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText("Address", address))
            ThemedToast.show(activity, "Address copied")
        }

        @JvmStatic fun onSettingsClick(activity: WalletActivity, view: View) {
            activity.currentWallet?.let { activity.openWalletSettings(it) }
        }

        @JvmStatic fun onSwapClick(activity: WalletActivity, view: View) = activity.startActivity(Intent(activity, SwapActivity::class.java))
        @JvmStatic fun onHistoryClick(activity: WalletActivity, view: View) = activity.startActivity(Intent(activity, RecentTransactionsActivity::class.java))
        @JvmStatic fun onRefreshClick(activity: WalletActivity, view: View) = handleRefresh(activity)
        /**
         * Export opens the same settings screen as the settings button.
         */
        @JvmStatic fun onExportClick(activity: WalletActivity, view: View) = onSettingsClick(activity, view)

        @JvmStatic fun onWalletSwitchClick(activity: WalletActivity, view: View) {
            activity.lifecycleScope.launch {
                val wallets = withContext(Dispatchers.IO) { activity.database().walletDao().getAllWallets() }
                // The wallets are copied into an ArrayList for showWalletsSheet.
                ActivityUpdateContinuation.showWalletsSheet(activity, ArrayList(wallets))
            }
        }
    }
}
