package com.veldato

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.tasks.ActivityClickListener
import org.veldato.R

/** A page of text with a back button: the policy and terms screens. */
abstract class InfoPageActivity(private val clickKind: Int, private val title: Int, private val body: Int) : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info_page)
        findViewById<TextView>(R.id.pageTitle).setText(title)
        findViewById<TextView>(R.id.pageText).setText(body)
        findViewById<View>(R.id.backButton).setOnClickListener(ActivityClickListener(clickKind, this))
    }
}

class PrivacyPolicyActivity : InfoPageActivity(14, R.string.privacy_policy, R.string.privacy_policy_text) {
    companion object {
        @JvmStatic fun onViewClicked(activity: PrivacyPolicyActivity, view: View) = activity.finish()
    }
}

class TermsOfServiceActivity : InfoPageActivity(19, R.string.terms_of_service, R.string.terms_of_service_text) {
    companion object {
        @JvmStatic fun onViewClicked(activity: TermsOfServiceActivity, view: View) = activity.finish()
    }
}
