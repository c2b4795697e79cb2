package app.tasks

import android.app.Activity
import android.app.Application
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.WindowManager
import com.veldato.VeldaToApplication

/**
 * Locks every activity to portrait and sets FLAG_SECURE when it is created, and keeps
 * currentActivity at the most recently resumed one.
 */
class ActivityTracker : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // SECURITY: Force portrait orientation on all screens
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // SECURITY: Prevent screenshots on ALL screens
        activity.window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
    }

    /**
     * When one activity opens another, the new one resumes before the old one is destroyed, so
     * clearing unconditionally would drop the live activity.
     */
    override fun onActivityDestroyed(activity: Activity) {
        // Only clear if the destroyed activity is the current one
        if (VeldaToApplication.currentActivity == activity) {
            VeldaToApplication.currentActivity = null
        }
    }

    override fun onActivityPaused(activity: Activity) {
        // currentActivity is not cleared on pause; the next resumed activity replaces it
        if (VeldaToApplication.currentActivity == activity) {
        }
    }

    override fun onActivityResumed(activity: Activity) {
        // Always update to the resumed activity
        VeldaToApplication.currentActivity = activity
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}
}
