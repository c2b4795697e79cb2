package com.veldato

import android.os.Bundle
import android.view.View
import app.tasks.ActivityClickListener
import org.veldato.R

/** The premium offer; nothing is bought in the app, so it shows as not purchased. */
class PremiumActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_premium)
        findViewById<View>(R.id.backButton).setOnClickListener(ActivityClickListener(13, this))
    }
}
