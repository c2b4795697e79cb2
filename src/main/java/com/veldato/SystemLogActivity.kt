/*
 * Shows this process's logcat output and lets the user refresh, copy, share, clear or filter it.
 * Each button's listener gets its position in one list, and the companion's handlers call back
 * into the activity. readLogcat runs logcat on the IO dispatcher, and only the newest read may
 * write the text view. Clearing empties logcat in the background and the view at once.
 */
package com.veldato

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.tasks.SystemLogClickListener
import com.veldato.utils.ThemedToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.veldato.R

/** This app's recent log lines, to read, copy, share or clear. */
class SystemLogActivity : BaseActivity() {

    private lateinit var logText: TextView
    /**
     * When true, logcat is asked for errors and above only.
     */
    private var errorsOnly = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_system_log)
        logText = findViewById(R.id.logText)
        // Each listener is built with its button's index in this list.
        listOf(R.id.refreshButton, R.id.copyButton, R.id.shareButton, R.id.clearButton, R.id.filterButton, R.id.backButton)
            .forEachIndexed { kind, id -> findViewById<View>(id).setOnClickListener(SystemLogClickListener(this, kind)) }
        readLogcat()
    }

    private var reading: Job? = null

    /** Reads this process's log (errors only when filtered); a read still running is dropped, so it can't show late. */
    fun readLogcat() {
        // withContext checks for cancellation when it returns, so a cancelled read never writes
        // logText.
        reading?.cancel()
        reading = lifecycleScope.launch {
            val text = withContext(Dispatchers.IO) {
                try {
                    // -d dumps the current buffer and exits instead of following it, and --pid
                    // keeps only this process's lines.
                    val args = mutableListOf("logcat", "-d", "-v", "time", "--pid=${android.os.Process.myPid()}")
                    // The *:E filter keeps priority E and above for every tag.
                    if (errorsOnly) args.add("*:E")
                    // readText blocks until logcat closes its output, which -d makes it do once
                    // the dump is written.
                    Runtime.getRuntime().exec(args.toTypedArray()).inputStream.bufferedReader().readText()
                } catch (e: Exception) {
                    "Log unavailable: ${e.message}"
                }
            }
            // An empty dump shows a placeholder instead of a blank view.
            logText.text = text.ifEmpty { "No log lines" }
        }
    }

    companion object {
        @JvmStatic fun i(activity: SystemLogActivity, view: View) = activity.readLogcat()

        @JvmStatic fun g(activity: SystemLogActivity, view: View) {
            val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText("Log", activity.logText.text))
            ThemedToast.show(activity, "Log copied")
        }

        @JvmStatic fun j(activity: SystemLogActivity, view: View) {
            val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, activity.logText.text.toString())
            activity.startActivity(Intent.createChooser(share, "Share log"))
        }

        @JvmStatic fun h(activity: SystemLogActivity, view: View) {
            // Failures are swallowed. The view is emptied right away, without waiting for logcat
            // -c to finish.
            activity.lifecycleScope.launch(Dispatchers.IO) { runCatching { Runtime.getRuntime().exec(arrayOf("logcat", "-c")).waitFor() } }
            activity.logText.text = ""
        }

        @JvmStatic fun f(activity: SystemLogActivity, view: View) {
            // Flips the filter and reads again with the new setting.
            activity.errorsOnly = !activity.errorsOnly
            activity.readLogcat()
        }

        @JvmStatic fun d(activity: SystemLogActivity, view: View) = activity.finish()
    }
}
