/*
 * Routes every click of a dialog to one screen's handler, chosen by the action code fixed at
 * construction. The three untyped constructor values are cast to the types that branch needs, so a
 * mismatched caller fails with ClassCastException only when the dialog is clicked. Codes 0 to 3
 * forward the dialog and button unchanged; any other code runs an inline vault PIN check.
 */
package app.tasks

import android.content.DialogInterface
import android.view.KeyEvent
import android.widget.EditText
import com.veldato.AddFriendActivity
import com.veldato.BannedUsersActivity
import com.veldato.ChatActivity
import com.veldato.EditAdminRightsActivity
import com.veldato.VaultActivity
import com.veldato.models.FriendRequest
import com.veldato.utils.ThemedToast
import java.security.MessageDigest

class DialogActionListener(val callback: KeyEvent.Callback, val first: Any, val second: Any, val action: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (action) {
            0 -> AddFriendActivity.onFriendRequestDialogClick(
                callback as EditText, first as AddFriendActivity, second as FriendRequest, dialog, which
            )
            1 -> BannedUsersActivity.onBannedUserDialogClick(
                callback as BannedUsersActivity, first as BannedEntry, second as String, dialog, which
            )
            2 -> ChatActivity.onOptionDialogClick(
                callback as ChatActivity, first as Array<Double>, second as Array<String>, dialog, which
            )
            3 -> EditAdminRightsActivity.onAdminRightsDialogClick(
                callback as EditAdminRightsActivity, first as String, second as String, dialog, which
            )
            else -> {
        // Checks the entered vault PIN against the stored SHA-256 hash; no stored hash means no PIN is set
        val et = callback as EditText
        val act = first as VaultActivity
        val onConfirm = second as ConfirmAction
        val input = et.text.toString()
        val prefs = act.getSharedPreferences("secure_vault", android.content.Context.MODE_PRIVATE)
        val storedHash = prefs.getString("pin_sha256", null)
        // The pressed button index is ignored in this branch, so any button on the dialog triggers
        // the check.
        val ok = if (storedHash == null) true else {
            val d = MessageDigest.getInstance("SHA-256").digest(input.toByteArray(Charsets.UTF_8))
            // Each digest byte becomes two lowercase hex digits, e.g. 0x0A gives "0a", so the
            // 32-byte digest yields 64 characters to compare.
            val hx = StringBuilder().apply { d.forEach { append(String.format("%02x", it)) } }.toString()
            hx == storedHash
        }
        // A wrong PIN closes the vault screen rather than letting the user retry.
        if (ok) onConfirm() else {
            ThemedToast.show(act, "Incorrect PIN")
            act.finish()
        }
    }
        }
    }
}
