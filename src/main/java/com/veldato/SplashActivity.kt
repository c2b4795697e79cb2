package com.veldato

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.veldato.crypto.KeyManager
import splash.SplashScreenHandler

/**
 * The launcher: installs the splash screen, then opens the first screen: welcome with no account,
 * the lock screen when a device password protects the account, else the main screen.
 */
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        SplashScreenHandler(this).applySplashTheme()
        super.onCreate(savedInstanceState)
        val keyManager = KeyManager.getInstance(this)
        val next = when {
            !keyManager.isInitialized() -> WelcomeActivity::class.java
            keyManager.getSystemPassword() == null -> LockActivity::class.java
            else -> MainActivity::class.java
        }
        startActivity(Intent(this, next))
        finish()
    }
}
