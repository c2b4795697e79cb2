/*
 * Shows the newly created identity's username, messaging onion, Solana address and signing key,
 * all read from KeyManager. The saved-keys checkbox toggles whether continue is enabled. Continue
 * opens a confirmation dialog whose positive button moves on to the seed backup screen and
 * finishes this one.
 */
package com.veldato

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import app.tasks.BackPressCallback
import app.tasks.CheckedChangeListener
import app.tasks.DialogButtonClickListener
import com.veldato.crypto.KeyManager
import com.veldato.utils.GlassDialog
import org.veldato.R

/** Shown once after create-account: the new identity's name, onion, address and key. Back is held. */
class AccountCreatedActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_created)
        // Registered with this activity as its lifecycle owner, so the callback is removed when
        // the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, BackPressCallback(this, 0))
        val keyManager = KeyManager.getInstance(this)
        findViewById<TextView>(R.id.usernameText).text = keyManager.getUsername()
        findViewById<TextView>(R.id.onionAddressText).text = keyManager.getMessagingOnion()
        findViewById<TextView>(R.id.solanaAddressText).text = keyManager.getSolanaAddress()
        findViewById<TextView>(R.id.signingKeyText).text =
            keyManager.getSigningPublicKey().joinToString("") { "%02x".format(it) }
        findViewById<CheckBox>(R.id.savedKeysCheckbox).setOnCheckedChangeListener(CheckedChangeListener(this, 0))
        findViewById<View>(R.id.continueButton).setOnClickListener { showDialog() }
    }

    private fun showDialog() {
        // The negative button has no listener, so it only closes the dialog and the screen stays.
        val dialog = GlassDialog.builder(this)
            .setTitle(R.string.backup_seed_phrase)
            .setMessage(R.string.backup_seed_hint)
            .setPositiveButton(R.string.continue_label, DialogButtonClickListener(0, this))
            .setNegativeButton(R.string.back, null)
            .create()
        GlassDialog.show(dialog)
    }

    companion object {
        /** The saved-keys box enables continue. */
        @JvmStatic
        fun `onCreate$lambda$8$lambda$7`(activity: AccountCreatedActivity, button: CompoundButton, checked: Boolean) {
            activity.findViewById<View>(R.id.continueButton).isEnabled = checked
        }

        /** Continue to the seed backup. */
        @JvmStatic
        fun `showDialog$lambda$0`(activity: AccountCreatedActivity, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            activity.startActivity(Intent(activity, BackupSeedPhraseActivity::class.java))
            // Finishing removes this screen from the stack, so back from the seed backup does not
            // return here.
            activity.finish()
        }
    }
}
