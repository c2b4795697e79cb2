/*
 * Displays a loaded result by casting its untyped arguments by mode. In mode 0, target is the root
 * view, items the contact list, host the RecyclerView and extra the MainActivity. In any other
 * mode, host is the WalletSettingsActivity, target and items are the mnemonic and passphrase, and
 * extra is the Wallet. run returns the int from Log.i in mode 0 and Unit otherwise.
 */
package app.tasks

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veldato.MainActivity
import com.veldato.WalletSettingsActivity
import com.veldato.adapters.ContactAdapter
import com.veldato.database.entities.Wallet
import com.veldato.utils.ThemedToast
import org.veldato.R

/**
 * UI updates on the main thread: mode 0 shows the contact list (or its empty state),
 * any other mode opens the wallet export sheet with the loaded credentials.
 */
class UiUpdateJob(
    private val mode: Int,
    private val target: Any?,
    private val items: Any?,
    private val host: Any,
    private val extra: Any?
) {
    suspend fun run(): Any {
        if (mode == 0) {
            val activity = extra as MainActivity
            val emptyState = (target as View).findViewById<View>(R.id.emptyContactsState)
            // Each cast throws ClassCastException if the arguments arrive in another order for
            // this mode.
            val contacts = items as ArrayList<*>
            val contactsList = host as RecyclerView
            if (contacts.isEmpty()) {
                // Show empty state, hide recyclerview
                contactsList.visibility = View.GONE
                emptyState.visibility = View.VISIBLE
            } else {
                // Show contacts, hide empty state
                contactsList.visibility = View.VISIBLE
                emptyState.visibility = View.GONE
                // The layout manager and adapter are replaced on every non-empty update, and
                // tapping a row calls activity.openChat.
                contactsList.layoutManager = LinearLayoutManager(activity)
                contactsList.adapter = ContactAdapter(contacts, { contact -> activity.openChat(contact) })
            }
            return Log.i(
                "MainActivity",
                "Displaying " + contacts.size + " contacts in UI"
            )
        } else {
            val activity = host as WalletSettingsActivity
            val mnemonic = target as String?
            val passphrase = items as String?
            if (mnemonic != null && passphrase != null) {
                activity.showExportBottomSheet(extra as Wallet, mnemonic, passphrase)
            } else {
                ThemedToast.show(activity, "Failed to retrieve wallet credentials")
            }
            return Unit
        }
    }
}
