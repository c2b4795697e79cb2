/*
 * Collects a username, a password and its confirmation, checks them, asks the user to confirm the
 * password is not used anywhere else, and then hands the values to a background job while a
 * spinner shows. onCreate binds the views, attaches numbered listener objects to the back,
 * show-password and create buttons, and adds watchers to both password fields. It also turns the
 * end of the restore prompt into a tappable link. The create flow goes through validate, then
 * showReusedPasswordDialog, whose button stays disabled until its checkbox is ticked, then
 * startCreation, which disables the create button and shows the spinner before launching the job.
 */
package com.veldato

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.tasks.AsyncTaskLambda
import app.tasks.CheckedChangeListener
import app.tasks.CreateAccountClickListener
import app.tasks.MultiTextWatcher
import com.veldato.utils.GlassDialog
import com.veldato.utils.ThemedToast
import kotlinx.coroutines.launch
import onboarding.LinkSpan
import org.veldato.R

/**
 * A new account: a username and the device password that protects the seed on this phone. The
 * identity itself is made by AsyncTaskLambda's create-account job.
 */
class CreateAccountActivity : BaseActivity() {

    lateinit var createAccountButton: Button
    private lateinit var usernameInput: EditText
    private lateinit var passwordInput: EditText
    private lateinit var confirmPasswordInput: EditText
    private lateinit var matchIndicator: TextView
    private lateinit var loadingIndicator: ProgressBar
    /**
     * One flag serves both password fields; they start hidden.
     */
    private var passwordVisible = false
    /**
     * Kept so the checkbox handler can reach the dialog's button and the confirm click can dismiss
     * the dialog; null until the dialog is first built.
     */
    private var reusedPasswordDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_account)
        usernameInput = findViewById(R.id.usernameInput)
        passwordInput = findViewById(R.id.passwordInput)
        confirmPasswordInput = findViewById(R.id.confirmPasswordInput)
        matchIndicator = findViewById(R.id.passwordMatchIndicator)
        loadingIndicator = findViewById(R.id.loadingIndicator)
        createAccountButton = findViewById(R.id.createAccountButton)

        findViewById<View>(R.id.backButton).setOnClickListener(CreateAccountClickListener(this, 0))
        findViewById<View>(R.id.showPasswordButton).setOnClickListener(CreateAccountClickListener(this, 1))
        createAccountButton.setOnClickListener(CreateAccountClickListener(this, 2))
        passwordInput.addTextChangedListener(MultiTextWatcher(this, 3))
        confirmPasswordInput.addTextChangedListener(MultiTextWatcher(this, 3))

        val prompt = getString(R.string.restore_account_prompt)
        val text = SpannableString("$prompt ${getString(R.string.restore_account_link)}")
        // The span covers only the link text: it starts one character past the prompt, skipping
        // the joining space, and runs to the end. With a 20-character prompt, it covers index 21
        // to the end.
        text.setSpan(LinkSpan(this, 1), prompt.length + 1, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val restore = findViewById<TextView>(R.id.restoreAccountText)
        restore.text = text
        // LinkMovementMethod is what lets clickable spans in a TextView respond to taps.
        restore.movementMethod = LinkMovementMethod.getInstance()
    }

    /** Shows whether the two password fields match, once the confirmation has been typed. */
    fun updatePasswordMatchIndicator() {
        val confirm = confirmPasswordInput.text.toString()
        // An empty confirmation clears the label instead of reporting a mismatch.
        if (confirm.isEmpty()) {
            matchIndicator.text = ""
            return
        }
        // The comparison is exact, with no trimming, so a trailing space in one field counts as a
        // mismatch.
        val match = confirm == passwordInput.text.toString()
        matchIndicator.setText(if (match) R.string.passwords_match else R.string.passwords_do_not_match)
        matchIndicator.setTextColor(ContextCompat.getColor(this, if (match) R.color.success else R.color.error))
    }

    fun showLoading() {
        loadingIndicator.visibility = View.VISIBLE
    }

    fun hideLoading() {
        loadingIndicator.visibility = View.GONE
    }

    /** Checks the form; the first problem found is shown and stops the creation. */
    private fun validate(): Boolean {
        // Only the username is trimmed; the password is checked exactly as typed.
        val username = usernameInput.text.toString().trim()
        val password = passwordInput.text.toString()
        // The checks run in order and the first failure wins: an empty username hides any password
        // problem, and a 7-character password fails before the fields are compared.
        val problem = when {
            username.isEmpty() -> "Enter a username"
            username.contains("@") -> "A username can't contain @"
            password.length < MIN_PASSWORD_LENGTH -> "The password needs at least $MIN_PASSWORD_LENGTH characters"
            password != confirmPasswordInput.text.toString() -> "Passwords do not match"
            else -> null
        }
        if (problem != null) {
            ThemedToast.show(this, problem)
        }
        return problem == null
    }

    /** Asks the user to confirm that the password is not used anywhere else before creating. */
    private fun showReusedPasswordDialog() {
        val content = layoutInflater.inflate(R.layout.dialog_password_confirm, null)
        // The password-confirm layout is reused with its input hidden and its checkbox shown.
        content.findViewById<View>(R.id.passwordInput).visibility = View.GONE
        content.findViewById<TextView>(R.id.dialogMessage).setText(R.string.reused_password_message)
        val check = content.findViewById<CheckBox>(R.id.confirmCheckbox)
        check.visibility = View.VISIBLE
        check.setText(R.string.reused_password_check)
        check.setOnCheckedChangeListener(CheckedChangeListener(this, 2))
        val confirm = content.findViewById<Button>(R.id.confirmButton)
        // The button stays disabled until the checkbox is ticked.
        confirm.isEnabled = false
        confirm.setText(R.string.create_account)
        confirm.setOnClickListener {
            reusedPasswordDialog?.dismiss()
            startCreation()
        }
        val dialog = GlassDialog.builder(this).setTitle(R.string.reused_password_title).setView(content).create()
        // Stored before the dialog is shown, so the checkbox handler can find it once it is up.
        reusedPasswordDialog = dialog
        GlassDialog.show(dialog)
    }

    private fun startCreation() {
        // The button is disabled first, so a second tap cannot launch a second job.
        createAccountButton.isEnabled = false
        showLoading()
        // The fields are read again here, not taken from validate, so they hold whatever the form
        // contains when the dialog is confirmed.
        val username = usernameInput.text.toString().trim()
        val password = passwordInput.text.toString()
        lifecycleScope.launch { AsyncTaskLambda(this@CreateAccountActivity, password, username, 7).invoke(this) }
    }

    companion object {
        /**
         * Used both in the length check and in its message, which reads 'The password needs at
         * least 8 characters'.
         */
        const val MIN_PASSWORD_LENGTH = 8

        /** Back. */
        @JvmStatic
        fun `onCreate$lambda$0`(activity: CreateAccountActivity, view: View) {
            activity.finish()
        }

        /** Shows or hides both password fields. */
        @JvmStatic
        fun `onCreate$lambda$1`(activity: CreateAccountActivity, view: View) {
            // A single flag sets both fields, so they always show or hide together.
            activity.passwordVisible = !activity.passwordVisible
            val method = if (activity.passwordVisible) {
                // HideReturnsTransformationMethod shows the text in plain view.
                HideReturnsTransformationMethod.getInstance()
            } else {
                PasswordTransformationMethod.getInstance()
            }
            activity.passwordInput.transformationMethod = method
            activity.confirmPasswordInput.transformationMethod = method
            (view as TextView).setText(if (activity.passwordVisible) R.string.hide_password else R.string.show_password)
        }

        /** Create: the form is checked, then the unique-password confirmation is asked. */
        @JvmStatic
        fun `onCreate$lambda$2`(activity: CreateAccountActivity, view: View) {
            // An invalid form has already shown its toast inside validate, so nothing more happens
            // here.
            if (activity.validate()) {
                activity.showReusedPasswordDialog()
            }
        }

        /** The confirmation box enables the dialog's create button. */
        @JvmStatic
        fun `showReusedPasswordDialog$lambda$7`(activity: CreateAccountActivity, button: CompoundButton, checked: Boolean) {
            // If no dialog exists yet, or it has no such button, the ?. chain does nothing;
            // unticking the box disables the button again.
            activity.reusedPasswordDialog?.findViewById<View>(R.id.confirmButton)?.isEnabled = checked
        }
    }
}
