/*
 * Composes a support email. The topic spinner is filled from the support_topics array. The send
 * button passes the spinner to collectSystemInfo, which builds the subject and body and hands them
 * to a mail app through a chooser.
 */
package com.veldato

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import app.tasks.ActivityClickListener
import com.veldato.utils.ThemedToast
import org.veldato.R

/** Writes to support: a topic, the message, and (with consent) the app and device versions. */
class SupportComposerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support_composer)
        findViewById<Spinner>(R.id.topicSpinner).adapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_item, resources.getStringArray(R.array.support_topics))
        val listener = ActivityClickListener(18, this)
        findViewById<View>(R.id.backButton).setOnClickListener(listener)
        findViewById<View>(R.id.sendButton).setOnClickListener { collectSystemInfo(this, findViewById(R.id.topicSpinner), it) }
    }

    companion object {
        @JvmStatic fun onViewClicked(activity: SupportComposerActivity, view: View) = activity.finish()

        /** Opens the mail app with the topic, the message and the version details. */
        @JvmStatic
        fun collectSystemInfo(activity: SupportComposerActivity, topic: Spinner, view: View) {
            val message = activity.findViewById<EditText>(R.id.messageInput).text.toString().trim()
            // Whitespace-only text is empty after trim, so no mail is started.
            if (message.isEmpty()) {
                ThemedToast.show(activity, "Write a message first")
                return
            }
            // The body always ends, after a "--" line, with the app version name, the Android
            // release, the maker and the model.
            val body = "$message\n\n--\nVeldato ${BuildConfig.VERSION_NAME}, Android ${Build.VERSION.RELEASE}, ${Build.MANUFACTURER} ${Build.MODEL}"
            // ACTION_SENDTO with a bare mailto: Uri limits matches to mail apps and leaves the
            // recipient for the user to fill in.
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, "Support: ${topic.selectedItem}")
                .putExtra(Intent.EXTRA_TEXT, body)
            // The chooser is shown even when a default mail app is set.
            activity.startActivity(Intent.createChooser(intent, "Send to support"))
        }
    }
}
