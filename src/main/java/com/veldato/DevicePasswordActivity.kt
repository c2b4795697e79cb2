/*
 * Lets the user replace the password that wraps the seed, or drop it, and picks which password
 * counts as the current one from KeyManager. onCreate hides the current-password field and the
 * remove button whenever KeyManager reports a system password. currentPassword then returns that
 * stored value instead of the typed one. The change and remove handlers read their inputs on the
 * main thread and run the KeyManager work on Dispatchers.IO inside lifecycleScope. They then toast
 * and finish back on the main thread, and any exception goes to PasswordChangeFailureNotifier with
 * code 0 for a change and 1 for a removal.
 */
package com.veldato

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import app.tasks.ActivityUpdateCoroutine
import app.tasks.DevicePasswordClickListener
import app.tasks.PasswordChangeFailureNotifier
import app.tasks.removeDevicePasswordTask
import app.tasks.verifyDevicePasswordTask
import com.veldato.crypto.KeyManager
import com.veldato.utils.ThemedToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.veldato.R

/** Changes the device password that wraps the seed, or removes it (the app then keeps its own). */
class DevicePasswordActivity : BaseActivity() {

    /**
     * Lazy, so KeyManager.getInstance is first called from onCreate or a handler, once the
     * activity has a context.
     */
    val keyManager: KeyManager by lazy { KeyManager.getInstance(this) }
    private lateinit var currentInput: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_password)
        currentInput = findViewById(R.id.currentPasswordInput)
        // With no device password set, the seed is wrapped under the app's own password.
        if (keyManager.getSystemPassword() != null) {
            currentInput.visibility = View.GONE
            findViewById<View>(R.id.removePasswordButton).visibility = View.GONE
        }
        findViewById<View>(R.id.changePasswordButton).setOnClickListener(DevicePasswordClickListener(this, 0))
        findViewById<View>(R.id.backButton).setOnClickListener(DevicePasswordClickListener(this, 1))
        findViewById<View>(R.id.removePasswordButton).setOnClickListener(DevicePasswordClickListener(this, 2))
    }

    /**
     * Returns the stored system password when there is one, since its field is hidden then;
     * otherwise returns the typed text, which may be empty.
     */
    private fun currentPassword(): String = keyManager.getSystemPassword() ?: currentInput.text.toString()

    companion object {
        /** Change: the current password is checked, then the seed is wrapped under the new one. */
        @JvmStatic
        fun onContinueClick(activity: DevicePasswordActivity, view: View) {
            val newPassword = activity.findViewById<EditText>(R.id.newPasswordInput).text.toString()
            val confirm = activity.findViewById<EditText>(R.id.confirmPasswordInput).text.toString()
            when {
                newPassword.length < CreateAccountActivity.MIN_PASSWORD_LENGTH ->
                    ThemedToast.show(activity, "The password needs at least ${CreateAccountActivity.MIN_PASSWORD_LENGTH} characters")
                newPassword != confirm -> ThemedToast.show(activity, "Passwords do not match")
                else -> {
                    // Disabled first so a second tap cannot start a parallel change while this one
                    // runs.
                    view.isEnabled = false
                    // Read before launching, on the main thread, so the coroutine uses the value
                    // the field held at the click.
                    val oldPassword = activity.currentPassword()
                    activity.lifecycleScope.launch {
                        try {
                            withContext(Dispatchers.IO) {
                                // The old password is checked before anything is rewrapped, so a
                                // wrong one throws here and ActivityUpdateCoroutine never runs;
                                // that exception reaches the catch below like any other failure.
                                if (!verifyDevicePasswordTask(activity, oldPassword)) {
                                    throw Exception("Current password is incorrect")
                                }
                                ActivityUpdateCoroutine(activity, oldPassword, newPassword)
                            }
                            // withContext has returned to lifecycleScope's main context here, so
                            // the toast and finish run on the main thread.
                            ThemedToast.show(activity, "Password changed")
                            activity.finish()
                        } catch (e: Exception) {
                            activity.PasswordChangeFailureNotifier(e, 0)
                        }
                    }
                }
            }
        }

        @JvmStatic
        fun onBackClick(activity: DevicePasswordActivity, view: View) {
            activity.finish()
        }

        /** Remove: the seed goes back under a password the app keeps, so no unlock is asked. */
        @JvmStatic
        fun onSkipClick(activity: DevicePasswordActivity, view: View) {
            // Disabled so repeated taps cannot queue several removals.
            view.isEnabled = false
            val password = activity.currentPassword()
            activity.lifecycleScope.launch {
                try {
                    // Uses the password read at the tap: the stored system password, or the typed
                    // one when none is stored.
                    withContext(Dispatchers.IO) { removeDevicePasswordTask(activity, password) }
                    ThemedToast.show(activity, "Password removed")
                    activity.finish()
                } catch (e: Exception) {
                    activity.PasswordChangeFailureNotifier(e, 1)
                }
            }
        }
    }
}
