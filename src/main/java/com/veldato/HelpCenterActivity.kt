package com.veldato

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.tasks.HelpCenterClickListener
import org.veldato.R

/** The help topics, one per line, and the way to write to support. */
class HelpCenterActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_center)
        findViewById<View>(R.id.backButton).setOnClickListener(HelpCenterClickListener(this, 0))
        findViewById<View>(R.id.contactSupportButton).setOnClickListener(HelpCenterClickListener(this, 1))
        findViewById<TextView>(R.id.topicsText).text = resources.getStringArray(R.array.support_topics).joinToString("\n")
    }

    companion object {
        @JvmStatic fun `onCreate$lambda$0`(activity: HelpCenterActivity, view: View) = activity.finish()

        @JvmStatic fun `onCreate$lambda$1`(activity: HelpCenterActivity, view: View) =
            activity.startActivity(Intent(activity, SupportComposerActivity::class.java))
    }
}
