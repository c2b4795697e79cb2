package com.veldato

import android.app.Activity
import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import androidx.work.Configuration
import app.tasks.ActivityTracker
import com.veldato.crypto.KeyManager
import com.veldato.services.TorService

class VeldaToApplication : Application(), Configuration.Provider {

    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(ActivityTracker())
        // The appearance chosen in Settings holds from the start.
        AppCompatDelegate.setDefaultNightMode(
            getSharedPreferences(AppearanceActivity.PREFS, MODE_PRIVATE).getInt(AppearanceActivity.KEY_MODE, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        )
        // With an identity, Tor starts with the app, so messages can arrive while it is open.
        if (KeyManager.getInstance(this).isInitialized()) {
            TorService.start(this)
        }
    }

    /** WorkManager starts on first use with this configuration. */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    companion object {
        /** The most recently resumed activity, kept by ActivityTracker. */
        @JvmStatic
        var currentActivity: Activity? = null
    }
}
