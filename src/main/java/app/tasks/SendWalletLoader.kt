/*
 * Drives SendActivity to one of four outcomes picked by caseIndex: a zero balance text, a
 * load-failure toast, a full wallet reload, or a switch-failure toast.
 */
package app.tasks

import android.widget.TextView
import com.veldato.SendActivity
import com.veldato.utils.ThemedToast
import org.veldato.R

private class SendWalletLoader(
    private val activity: SendActivity,
    private val caseIndex: Int
) {
    suspend fun load() {
        when (caseIndex) {
            0 -> {
                activity.findViewById<TextView>(R.id.availableBalance).text = "0 SOL"
            }
            1 -> {
                ThemedToast.show(activity, "Failed to load wallets")
            }
            2 -> {
                // Load wallet info, reselect the current currency and load the balance
                activity.loadWalletInfo()
                // Runs after wallet info loads and before the balance loads, reapplying the
                // currency already selected.
                activity.selectCurrency(activity.selectedCurrency)
                activity.loadWalletBalance()
            }
            else -> {
                // Every index other than 0, 1 or 2, including negatives, ends here.
                ThemedToast.show(activity, "Failed to switch wallet")
            }
        }
    }
}
