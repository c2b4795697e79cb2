package com.veldato

import android.os.Bundle
import android.view.View
import android.widget.TextView
import org.veldato.R

/** The help topics, one per line. */
class HelpCenterActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_center)
        findViewById<View>(R.id.backButton).setOnClickListener { finish() }
        findViewById<TextView>(R.id.topicsText).text = resources.getStringArray(R.array.support_topics).joinToString("\n")
    }
}
