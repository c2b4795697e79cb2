package com.veldato

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import onboarding.LinkSpan
import org.veldato.R

/** First screen for a new user: create an account, or restore one from its seed words. */
class WelcomeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)

        findViewById<TextView>(R.id.createAccountButton).setOnClickListener {
            startActivity(Intent(this, CreateAccountActivity::class.java))
        }

        val prompt = getString(R.string.restore_account_prompt)
        val link = getString(R.string.restore_account_link)
        val text = SpannableString("$prompt $link")
        text.setSpan(LinkSpan(this, 2), prompt.length + 1, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val restore = findViewById<TextView>(R.id.restoreAccountText)
        restore.text = text
        restore.movementMethod = LinkMovementMethod.getInstance()
    }
}
