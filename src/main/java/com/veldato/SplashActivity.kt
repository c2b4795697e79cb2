package com.veldato

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import splash.SplashScreenHandler

/** The launcher: installs the splash screen, then opens the first screen. */
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        SplashScreenHandler(this).applySplashTheme()
        super.onCreate(savedInstanceState)
        startActivity(Intent(this, WelcomeActivity::class.java))
        finish()
    }
}
