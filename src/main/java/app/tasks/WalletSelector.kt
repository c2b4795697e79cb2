/*
 * Chooses the wallet SendActivity sends from. Mode 0 picks one without asking; any other mode
 * opens a bottom sheet listing each wallet with its balance, where tapping a row selects it and
 * the settings button opens it. Both selection paths set id, name, address and SOL, then call
 * loadWalletInfo before selectCurrency.
 */
package app.tasks

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.veldato.SendActivity
import com.veldato.database.entities.Wallet
import com.veldato.utils.GlassBottomSheetDialog
import com.veldato.utils.ThemedToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.veldato.R

class WalletSelector(
    private val wallets: ArrayList<Wallet>,
    private val activity: SendActivity,
    private val ui: Int
) {
    fun select() {
        when (ui) {
            0 -> {
                if (wallets.isEmpty()) {
                    // With no wallets the screen shows a placeholder name and an empty address.
                    activity.currentWalletName = "----"
                    activity.currentWalletAddress = ""
                    activity.loadWalletInfo()
                } else {
                    // The most recently used wallet wins; maxByOrNull keeps the first of equal
                    // lastUsedAt values and is never null here because the list is non-empty.
                    val defaultWallet = wallets.maxByOrNull { it.lastUsedAt }
                    defaultWallet?.let {
                        activity.currentWalletId = it.walletId
                        activity.currentWalletName = it.name
                        activity.selectedCurrency = "SOL"
                        activity.currentWalletAddress = it.solanaAddress
                        activity.loadWalletInfo()
                        activity.selectCurrency(activity.selectedCurrency)
                    }
                }
            }
            else -> {
                if (wallets.isEmpty()) {
                    ThemedToast.show(activity, "No wallets found")
                    return
                }
                val bottomSheet = GlassBottomSheetDialog(activity)
                val bottomSheetView = activity.layoutInflater.inflate(R.layout.bottom_sheet_wallet_selector, null)
                val screenHeight = activity.resources.displayMetrics.heightPixels
                // The sheet is at least 60% of screen height, so a 2400 px screen gives a minimum
                // of 1440 px.
                val bottomSheetHeight = (screenHeight * 0.60).toInt()
                bottomSheetView.minimumHeight = bottomSheetHeight
                bottomSheet.setContentView(bottomSheetView)
                // skipCollapsed with isHideable lets a downward drag dismiss the sheet without
                // stopping at the collapsed state.
                bottomSheet.behavior.skipCollapsed = true
                bottomSheet.behavior.isHideable = true
                bottomSheet.behavior.isDraggable = true
                // Both the window and the design_bottom_sheet container are made transparent so
                // only the inflated layout's own background shows.
                bottomSheet.window?.setBackgroundDrawableResource(android.R.color.transparent)
                bottomSheet.window?.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundResource(android.R.color.transparent)
                // Posted so it runs after the view is attached; before that the parent holding the
                // CoordinatorLayout params is not yet set.
                bottomSheetView.post {
                    val bottomSheetParent = bottomSheetView.parent as? android.view.ViewGroup
                    bottomSheetParent?.let {
                        val layoutParams = it.layoutParams as? androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams
                        if (layoutParams != null) {
                            layoutParams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT
                            layoutParams.marginStart = 0
                            layoutParams.marginEnd = 0
                            it.layoutParams = layoutParams
                        }
                    }
                }
                val walletListContainer = bottomSheetView.findViewById<LinearLayout>(R.id.walletListContainer)
                for (wallet in wallets) {
                    // Inflated with attachToRoot false so the container's layout params apply,
                    // then added by addView at the end of the loop.
                    val walletItemView = activity.layoutInflater.inflate(
                        R.layout.item_wallet_selector,
                        walletListContainer,
                        false
                    )
                    val walletName = walletItemView.findViewById<TextView>(R.id.walletName)
                    val walletBalance = walletItemView.findViewById<TextView>(R.id.walletBalance)
                    val walletSettingsBtn = walletItemView.findViewById<View>(R.id.walletSettingsBtn)
                    walletName.text = wallet.name
                    walletBalance.text = "Loading..."
                    // Balance is fetched off the main thread, then shown on it
                    activity.lifecycleScope.launch(Dispatchers.IO) {
                        // Any exception from the balance load shows "$0.00" rather than an error.
                        val balanceText = try {
                            activity.loadWalletBalanceText(wallet)
                        } catch (_: Exception) {
                            "$0.00"
                        }
                        withContext(Dispatchers.Main) {
                            walletBalance.text = balanceText
                        }
                    }
                    walletItemView.setOnClickListener {
                        // The sheet is dismissed first, then the tapped wallet is applied in the
                        // same order as mode 0.
                        bottomSheet.dismiss()
                        activity.currentWalletId = wallet.walletId
                        activity.currentWalletName = wallet.name
                        activity.selectedCurrency = "SOL"
                        activity.currentWalletAddress = wallet.solanaAddress
                        activity.loadWalletInfo()
                        activity.selectCurrency(activity.selectedCurrency)
                    }
                    // The settings button opens that wallet by id and name instead of selecting
                    // it.
                    walletSettingsBtn.setOnClickListener {
                        bottomSheet.dismiss()
                        activity.openWallet(wallet.walletId, wallet.name)
                    }
                    walletListContainer.addView(walletItemView)
                }
                bottomSheet.show()
            }
        }
    }
}
