/*
 * The entry screen for someone with no account. Create account is handled by a click listener, and
 * the companion's onViewClicked starts CreateAccountActivity. Restore is a clickable span on the
 * trailing link words of a combined prompt string.
 */
package com.veldato

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.widget.TextView
import android.view.View
import app.tasks.ActivityClickListener
import onboarding.LinkSpan
import org.veldato.R

/** First screen for a new user: create an account, or restore one from its seed words. */
class WelcomeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)

        // Selector 21 is given to the listener for the create account button.
        findViewById<TextView>(R.id.createAccountButton).setOnClickListener(ActivityClickListener(21, this))

        val prompt = getString(R.string.restore_account_prompt)
        val link = getString(R.string.restore_account_link)
        val text = SpannableString("$prompt $link")
        // The span starts at prompt.length + 1, which skips the joining space and covers only the
        // link words. For example, a 10-character prompt gives a span from 11 to the end.
        text.setSpan(LinkSpan(this, 2), prompt.length + 1, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val restore = findViewById<TextView>(R.id.restoreAccountText)
        restore.text = text
        // Without LinkMovementMethod, taps on the span are not delivered to it.
        restore.movementMethod = LinkMovementMethod.getInstance()
    }

    companion object {
        /** Create account. */
        @JvmStatic
        fun onViewClicked(activity: WelcomeActivity, view: View) {
            // This screen is not finished, so back returns to it from account creation.
            activity.startActivity(Intent(activity, CreateAccountActivity::class.java))
        }
    }
}
