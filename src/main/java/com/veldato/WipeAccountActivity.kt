/*
 * Wipes the account in three steps. The wipe button opens a confirm dialog. Its positive button
 * dismisses that dialog and opens a second one, which may ask for the device password. A passing
 * confirm stops TorService, wipes all data off the main thread and restarts at the welcome screen
 * in a fresh task. confirmDialog holds the second dialog so the confirm handler can close it.
 */
package com.veldato

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import app.tasks.ActivityClickListener
import app.tasks.DialogButtonClickListener
import app.tasks.DialogConfirmClickListener
import com.veldato.crypto.KeyManager
import com.veldato.services.TorService
import com.veldato.utils.GlassDialog
import com.veldato.utils.SecureWipe
import com.veldato.utils.ThemedToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.veldato.R

/** Wipes the account from this device after two confirmations (the second asks the device password). */
class WipeAccountActivity : BaseActivity() {

    /**
     * Holds the second dialog only, so the confirm handler in the companion can dismiss it.
     */
    private var confirmDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wipe_account)
        // One listener, with selector 22, serves both buttons. onViewClicked tells them apart by
        // view id.
        val listener = ActivityClickListener(22, this)
        findViewById<View>(R.id.backButton).setOnClickListener(listener)
        findViewById<View>(R.id.wipeButton).setOnClickListener(listener)
    }

    private fun showDialog() {
        val dialog = GlassDialog.builder(this)
            .setTitle(R.string.wipe_account)
            .setMessage(R.string.wipe_account_hint)
            .setPositiveButton(R.string.wipe_account, DialogButtonClickListener(5, this))
            .setNegativeButton(R.string.back, null)
            .create()
        GlassDialog.show(dialog)
    }

    private fun showPasswordConfirm() {
        val keyManager = KeyManager.getInstance(this)
        val hasPassword = keyManager.getSystemPassword() == null
        val content = layoutInflater.inflate(R.layout.dialog_password_confirm, null)
        content.findViewById<TextView>(R.id.dialogMessage).text =
            if (hasPassword) "Enter your device password to wipe this account." else "Wipe this account now?"
        val input = content.findViewById<EditText>(R.id.passwordInput)
        input.visibility = if (hasPassword) View.VISIBLE else View.GONE
        content.findViewById<Button>(R.id.confirmButton)
            .setOnClickListener(DialogConfirmClickListener(this, hasPassword, input, keyManager))
        val dialog = GlassDialog.builder(this).setTitle(R.string.wipe_account).setView(content).create()
        // Stored before showing so the confirm handler can reach and dismiss this dialog.
        confirmDialog = dialog
        GlassDialog.show(dialog)
    }

    companion object {
        @JvmStatic
        fun onViewClicked(activity: WipeAccountActivity, view: View) {
            // Only the wipe button opens the dialog. Every other id, including back, finishes the
            // screen.
            when (view.id) {
                R.id.wipeButton -> activity.showDialog()
                else -> activity.finish()
            }
        }

        @JvmStatic
        fun `showDialog$lambda$0`(activity: WipeAccountActivity, dialog: DialogInterface, which: Int) {
            // The first dialog is closed before the password dialog opens, so only one is on
            // screen at a time.
            dialog.dismiss()
            activity.showPasswordConfirm()
        }

        @JvmStatic
        fun `showDialog$lambda$1`(
            activity: WipeAccountActivity,
            hasPassword: Boolean,
            input: EditText,
            keyManager: KeyManager,
            view: View,
        ) {
            // A wrong password leaves the dialog open with a toast, so the user can try again.
            if (hasPassword && !keyManager.verifyDevicePassword(input.text.toString())) {
                ThemedToast.show(activity, "Wrong password")
                return
            }
            // The button is disabled before the wipe starts, so a second tap cannot start a second
            // wipe.
            view.isEnabled = false
            activity.confirmDialog?.dismiss()
            activity.lifecycleScope.launch {
                // TorService is stopped before any data is wiped.
                activity.stopService(Intent(activity, TorService::class.java))
                // The wipe runs on the IO dispatcher, and the navigation below waits for it to
                // finish.
                withContext(Dispatchers.IO) { SecureWipe.wipeAllData(activity) }
                val intent = Intent(activity, WelcomeActivity::class.java)
                // CLEAR_TASK with NEW_TASK drops the whole back stack, so back cannot reach any
                // screen of the wiped account.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                activity.startActivity(intent)
                activity.finish()
            }
        }
    }
}
