/*
 * Shows a failure toast chosen by mode. Mode 1 also clears the shown wallet via
 * displayWallet(null). Any mode outside 0 to 2 shows the load-wallets message.
 */
package app.tasks

import com.veldato.WalletSettingsActivity
import com.veldato.utils.ThemedToast

internal class WalletFailureToast(private val mode: Int, private val activity: WalletSettingsActivity) {
    fun run() {
        when (mode) {
            0 -> ThemedToast.show(activity, "Failed to export wallet")
            1 -> { activity.displayWallet(null); ThemedToast.show(activity, "Failed to load wallet") }
            2 -> ThemedToast.show(activity, "Failed to delete wallet")
            else -> ThemedToast.show(activity, "Failed to load wallets")
        }
    }
}
