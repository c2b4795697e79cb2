/*
 * Shows two switches backed by the notifications preferences file and saves each change as soon as
 * it is tapped. One ActivityClickListener serves the back button and both switches, and
 * onViewClicked tells them apart by view id. Turning notifications on from API 33 up asks for
 * POST_NOTIFICATIONS. A refusal turns the switch and the stored flag back off in
 * handlePermissionResult.
 */
package com.veldato

import android.Manifest
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SwitchCompat
import app.tasks.ActivityClickListener
import com.veldato.utils.ThemedToast
import org.veldato.R

/** Message notifications on or off, and whether they show the sender and text. */
class NotificationsActivity : BaseActivity() {

    /**
     * Registered as a field, so the launcher exists before the activity starts, which
     * registerForActivityResult requires.
     */
    private val permission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { handlePermissionResult(this, it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notifications)
        val prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val listener = ActivityClickListener(12, this)
        findViewById<View>(R.id.backButton).setOnClickListener(listener)
        findViewById<SwitchCompat>(R.id.notificationsSwitch).apply {
            // With nothing stored, notifications default to on and previews to off.
            isChecked = prefs.getBoolean(KEY_ENABLED, true)
            setOnClickListener(listener)
        }
        findViewById<SwitchCompat>(R.id.previewSwitch).apply {
            isChecked = prefs.getBoolean(KEY_PREVIEW, false)
            setOnClickListener(listener)
        }
    }

    companion object {
        const val PREFS = "notifications"
        const val KEY_ENABLED = "enabled"
        const val KEY_PREVIEW = "show_preview"

        @JvmStatic
        fun onViewClicked(activity: NotificationsActivity, view: View) {
            val prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            // Any view other than the two switches, here the back button, finishes the screen.
            when (view.id) {
                R.id.notificationsSwitch -> {
                    // A switch has already toggled when its click listener runs, so isChecked
                    // holds the new value.
                    val on = (view as SwitchCompat).isChecked
                    prefs.edit().putBoolean(KEY_ENABLED, on).apply()
                    // The flag is saved as on before the answer arrives, and a refusal later
                    // undoes it.
                    if (on && Build.VERSION.SDK_INT >= 33) activity.permission.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
                R.id.previewSwitch -> prefs.edit().putBoolean(KEY_PREVIEW, (view as SwitchCompat).isChecked).apply()
                else -> activity.finish()
            }
        }

        @JvmStatic
        fun handlePermissionResult(activity: NotificationsActivity, granted: Boolean) {
            if (!granted) {
                // Setting isChecked in code fires no click listener, so this does not loop back
                // into onViewClicked.
                activity.findViewById<SwitchCompat>(R.id.notificationsSwitch).isChecked = false
                activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_ENABLED, false).apply()
                ThemedToast.show(activity, "Notifications are blocked for this app")
            }
        }
    }
}
