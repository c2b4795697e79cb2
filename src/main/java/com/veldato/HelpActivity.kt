package com.veldato

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import app.tasks.DispatchFunction
import app.tasks.HelpClickListener
import app.tasks.uiActionCoroutine
import com.veldato.utils.ThemedToast
import org.veldato.R
import java.io.File

/** Help: the help center, writing to support, and a diagnostics file to share. */
class HelpActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        listOf(R.id.backButton, R.id.helpCenterButton, R.id.supportButton, R.id.exportButton)
            .forEachIndexed { index, id -> findViewById<View>(id).setOnClickListener(HelpClickListener(this, index)) }
    }

    /** Writes app and device details (no keys, no messages) to a file and offers to share it. */
    fun buildExportFile() {
        val lines = listOf(
            "Veldato ${BuildConfig.VERSION_NAME}",
            "Android ${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT})",
            "Device ${Build.MANUFACTURER} ${Build.MODEL}",
        ).map(DispatchFunction(24))
        val file = File(cacheDir, "veldato-diagnostics.txt")
        file.writeText(lines.joinToString("\n"))
        val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, file.readText())
        startActivity(Intent.createChooser(share, "Share diagnostics"))
    }

    companion object {
        /** A diagnostics line, trimmed. */
        @JvmStatic
        fun textSelector(line: String): Any = line.trim()

        @JvmStatic fun `onCreate$lambda$0`(activity: HelpActivity, view: View) = activity.finish()
        @JvmStatic fun `onCreate$lambda$1`(activity: HelpActivity, view: View) =
            activity.startActivity(Intent(activity, HelpCenterActivity::class.java))
        @JvmStatic fun `onCreate$lambda$2`(activity: HelpActivity, view: View) =
            activity.startActivity(Intent(activity, SupportComposerActivity::class.java))
        @JvmStatic fun `onCreate$lambda$3`(activity: HelpActivity, view: View) {
            try {
                uiActionCoroutine(3, activity)
            } catch (e: Exception) {
                ThemedToast.show(activity, "Failed to export: ${e.message}")
            }
        }
    }
}
