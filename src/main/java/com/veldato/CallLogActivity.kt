package com.veldato

import android.os.Bundle
import android.view.View
import app.tasks.ActivityClickListener
import org.veldato.R

/** The call log screen; the first-commit code names only its back button, and nothing opens it. */
class CallLogActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_log)
        findViewById<View>(R.id.backButton).setOnClickListener(ActivityClickListener(5, this))
    }

    companion object {
        @JvmStatic fun onViewClicked(activity: CallLogActivity, view: View) = activity.finish()
    }
}
