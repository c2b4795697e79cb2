/*
 * Runs one of eleven UI actions chosen by an integer index, casting the shared callback argument
 * to the screen or view that action needs. Indices 0 to 9 each map to one action and every other
 * value runs the log reader, so each index must come with a matching object or the cast throws
 * ClassCastException.
 */
package app.tasks

import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veldato.AddGroupMembersActivity
import com.veldato.ContactCallActivity
import com.veldato.CreateGroupActivity
import com.veldato.HelpActivity
import com.veldato.ImportWalletActivity
import com.veldato.NewCallActivity
import com.veldato.ReceiveActivity
import com.veldato.RecentTransactionsActivity
import com.veldato.SystemLogActivity
import com.veldato.utils.ThemedToast

/**
 * The result is the chosen branch's value, which lets index 3 and the fallback hand back what
 * buildExportFile and readLogcat return.
 */
internal fun uiActionCoroutine(index: Int, ctx: KeyEvent.Callback): Any? =
    when (index) {
        0 -> ThemedToast.show(ctx as AddGroupMembersActivity, "Failed to load contacts")
        1 -> ThemedToast.show(ctx as ContactCallActivity, "Failed to start call")
        // Restores the create button to its enabled, fully opaque state with its default label.
        2 -> (ctx as CreateGroupActivity).run {
                        createGroupButton.isEnabled = true
                        createGroupButton.alpha = 1.0f
                        createGroupButton.text = "Create Group"
                    }
        3 -> (ctx as HelpActivity).buildExportFile()
        4 -> (ctx as ImportWalletActivity).run {
                        ThemedToast.show(this, "Wallet imported successfully!")
                        finish()
                    }
        5 -> (ctx as RecyclerView).setVisibility(View.VISIBLE)
        6 -> ThemedToast.show(ctx as NewCallActivity, "Error loading contacts")
        7 -> ThemedToast.show(ctx as ReceiveActivity, "Failed to load wallet address")
        8 -> (ctx as RecentTransactionsActivity).run {
                        loadingState.visibility = View.VISIBLE
                        transactionsList.visibility = View.GONE
                        emptyState.visibility = View.GONE
                    }
        9 -> (ctx as TextView).setText("Error")
        else -> (ctx as SystemLogActivity).readLogcat()
    }
