/*
 * Shows the seed phrase as a numbered list, either at once or after the device password is typed
 * and checked by KeyManager. The reveal and done buttons share one click listener that dispatches
 * on the view id; done starts the main screen in a fresh task.
 */
package com.veldato

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.tasks.ActivityClickListener
import app.tasks.BackPressCallback
import com.veldato.crypto.KeyManager
import com.veldato.utils.ThemedToast
import org.veldato.R

/**
 * The 12 seed words, numbered. Right after setup they are shown at once; later the device
 * password reveals them. Back is held until the user confirms the words are written down.
 */
class BackupSeedPhraseActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_backup_seed_phrase)
        onBackPressedDispatcher.addCallback(this, BackPressCallback(this, 1))
        val listener = ActivityClickListener(3, this)
        findViewById<View>(R.id.revealButton).setOnClickListener(listener)
        findViewById<View>(R.id.doneButton).setOnClickListener(listener)
        // A null password reveals the words only when KeyManager allows it without one; otherwise
        // null comes back, and the password field and reveal button are shown.
        val words = KeyManager.getInstance(this).revealSeedPhrase(null)
        if (words != null) {
            showWords(words)
        } else {
            findViewById<View>(R.id.passwordInput).visibility = View.VISIBLE
            findViewById<View>(R.id.revealButton).visibility = View.VISIBLE
        }
    }

    private fun showWords(words: String) {
        findViewById<TextView>(R.id.seedPhraseText).text =
            words.split(" ").mapIndexed { i, word -> "${i + 1}. $word" }.joinToString("\n")
        // The password controls are hidden once the words show, whichever path revealed them.
        findViewById<View>(R.id.passwordInput).visibility = View.GONE
        findViewById<View>(R.id.revealButton).visibility = View.GONE
    }

    companion object {
        @JvmStatic
        fun onViewClicked(activity: BackupSeedPhraseActivity, view: View) {
            when (view.id) {
                R.id.revealButton -> {
                    val password = activity.findViewById<EditText>(R.id.passwordInput).text.toString()
                    val words = KeyManager.getInstance(activity).revealSeedPhrase(password)
                    // A null result is treated as a wrong password; the field keeps its text for
                    // another try.
                    if (words == null) {
                        ThemedToast.show(activity, "Wrong password")
                    } else {
                        activity.showWords(words)
                    }
                }
                else -> {
                    val intent = Intent(activity, MainActivity::class.java)
                    // Clearing the task removes this screen, and any screens below it, from the
                    // back stack.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    activity.startActivity(intent)
                    activity.finish()
                }
            }
        }
    }
}
