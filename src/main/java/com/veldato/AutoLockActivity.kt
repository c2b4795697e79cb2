/*
 * Offers four auto-lock timeouts as radio buttons, checks the stored one, and saves a new choice
 * under the preference that BaseActivity reads when the app returns to the front. One listener
 * serves both the back button and the options; the handler tells them apart by whether the view's
 * id is an option.
 */
package com.veldato

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import app.tasks.ActivityClickListener
import org.veldato.R

/** How long the app may stay in the background before it asks for the device password again. */
class AutoLockActivity : BaseActivity() {

    /**
     * Milliseconds per option: 60_000 is one minute and 300_000 is five minutes; -1 never locks,
     * and 0 locks as soon as the app comes back.
     */
    private val options = mapOf(R.id.lockImmediately to 0L, R.id.lockOneMinute to 60_000L, R.id.lockFiveMinutes to 300_000L, R.id.lockNever to -1L)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auto_lock)
        // Nothing stored means 0; a stored value outside the map leaves no button checked.
        val current = getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY_TIMEOUT, 0L)
        val listener = ActivityClickListener(2, this)
        findViewById<View>(R.id.backButton).setOnClickListener(listener)
        options.forEach { (id, value) ->
            findViewById<RadioButton>(id).apply {
                isChecked = value == current
                setOnClickListener(listener)
            }
        }
    }

    companion object {
        const val PREFS = "security"
        const val KEY_TIMEOUT = "auto_lock_timeout_ms"

        @JvmStatic
        fun onViewClicked(activity: AutoLockActivity, view: View) {
            val value = activity.options[view.id]
            // The back button's id is not a key, so a tap on it lands here and closes the screen.
            if (value == null) {
                activity.finish()
                return
            }
            activity.options.keys.forEach { activity.findViewById<RadioButton>(it).isChecked = it == view.id }
            // The other buttons are unchecked by hand before the write, so only the tapped option
            // stays checked.
            activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(KEY_TIMEOUT, value).apply()
        }
    }
}
