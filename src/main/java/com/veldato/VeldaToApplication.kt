package com.veldato

import android.app.Activity
import android.app.Application
import app.tasks.ActivityTracker

class VeldaToApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(ActivityTracker())
    }

    companion object {
        /** The most recently resumed activity, kept by ActivityTracker. */
        @JvmStatic
        var currentActivity: Activity? = null
    }
}
