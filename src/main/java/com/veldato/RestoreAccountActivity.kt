/*
 * Rebuilds an account from typed seed words. onCreate adds one EditText per entry of words,
 * labelled by mapping each index through DispatchFunction(28), and wires the restore and back
 * buttons. On restore, the entries are gathered and checked for count and password length, the
 * button is disabled and words is refilled. CreateAccountTask.setUpIdentity then runs on the IO
 * dispatcher with the words joined by single spaces. Success starts MainActivity as a fresh task;
 * failure shows the error and enables the button again.
 */
package com.veldato

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import app.tasks.CreateAccountTask
import app.tasks.DispatchFunction
import app.tasks.RestoreAccountProvider
import app.tasks.RestoreClickListener
import com.veldato.utils.ThemedToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.veldato.R

/** Restores the identity from its 12 seed words: the same keys and onion addresses as before. */
class RestoreAccountActivity : BaseActivity() {

    /**
     * Mutable because onRestoreClick clears it and refills it with the collected words. Its size
     * sets how many fields onCreate builds.
     */
    @Suppress("UNCHECKED_CAST")
    private val words = RestoreAccountProvider().invoke() as MutableList<String>
    private val wordInputs = ArrayList<EditText>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_restore_account)
        val container = findViewById<LinearLayout>(R.id.seedWordsContainer)
        val labels = words.indices.map(DispatchFunction(28))
        for (label in labels) {
            val input = EditText(this)
            input.hint = label.toString()
            input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            input.setTextColor(getColor(R.color.text_primary))
            input.setHintTextColor(getColor(R.color.text_secondary))
            container.addView(input)
            wordInputs.add(input)
        }
        findViewById<View>(R.id.restoreButton).setOnClickListener(RestoreClickListener(this, 0))
        findViewById<View>(R.id.backButton).setOnClickListener(RestoreClickListener(this, 1))
    }

    /** The typed words; all twelve may also be pasted into the first field. */
    private fun collectWords(): List<String> {
        // Joining every field before splitting lets words sit in any fields. For example, Apple
        // Banana in the first field and nothing in the second gives apple and banana.
        val typed = wordInputs.joinToString(" ") { it.text.toString() }.trim().lowercase()
        return typed.split(Regex("\\s+")).filter { it.isNotEmpty() }
    }

    companion object {
        const val WORD_COUNT = 12

        /** The words start out empty, one per field. */
        @JvmStatic
        fun createDefault(): Any = MutableList(WORD_COUNT) { "" }

        /** The label of the word field at an index: "1." for the first. */
        @JvmStatic
        fun numberSelector(index: Int): Any = "${index + 1}."

        @JvmStatic
        fun onRestoreClick(activity: RestoreAccountActivity, view: View) {
            val words = activity.collectWords()
            // The count of words, not of filled fields, must be twelve, so thirteen pasted words
            // are also refused.
            if (words.size != WORD_COUNT) {
                ThemedToast.show(activity, "Enter all $WORD_COUNT seed words")
                return
            }
            val password = activity.findViewById<EditText>(R.id.passwordInput).text.toString()
            if (password.length < CreateAccountActivity.MIN_PASSWORD_LENGTH) {
                ThemedToast.show(activity, "The password needs at least ${CreateAccountActivity.MIN_PASSWORD_LENGTH} characters")
                return
            }
            val username = activity.findViewById<EditText>(R.id.usernameInput).text.toString().trim()
                .ifEmpty { "User${System.currentTimeMillis().toString().takeLast(6)}" }
            // Disabled before the coroutine starts, so a second tap cannot run setUpIdentity
            // twice. Only the failure path enables it again.
            view.isEnabled = false
            activity.words.clear()
            activity.words.addAll(words)
            activity.lifecycleScope.launch {
                try {
                    withContext(Dispatchers.IO) {
                        CreateAccountTask.setUpIdentity(activity, words.joinToString(" "), username, password)
                    }
                    ThemedToast.show(activity, "Account restored")
                    val intent = Intent(activity, MainActivity::class.java)
                    // NEW_TASK with CLEAR_TASK drops this screen and everything under it, so Back
                    // from MainActivity does not return here.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    activity.startActivity(intent)
                    activity.finish()
                } catch (e: Exception) {
                    // Shows the exception's message, which reads null when the exception has none.
                    ThemedToast.showLong(activity, "Restore failed: ${e.message}")
                    view.isEnabled = true
                }
            }
        }

        @JvmStatic
        fun onBackClick(activity: RestoreAccountActivity, view: View) {
            activity.finish()
        }
    }
}
