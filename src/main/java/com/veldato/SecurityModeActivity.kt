/*
 * Shows and changes the security mode and the duress wipe setting. Five views get a
 * SecurityModeClickListener with their list index, 0 to 4. updateDuressStatusUI runs in onCreate
 * and again in onResume, so changes made in DuressPinActivity or DevicePasswordActivity show on
 * return. Choosing a mode goes through select to ActivityActionCallback along with the strict
 * switch. onSecurityModeSelected saves the mode together with the device-protection flag, then
 * redraws.
 */
package com.veldato

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.tasks.ActivityActionCallback
import app.tasks.LazyValueSupplier
import app.tasks.SecurityModeClickListener
import app.tasks.SettingsCheckedListener
import org.veldato.R

/**
 * Security modes: standard, or strict (device protection on, so replies wait for the owner's
 * unlock); the duress password's state and the way to set it.
 */
class SecurityModeActivity : BaseActivity() {

    private val prefsHolder = lazy(LazyValueSupplier(2, this))
    /**
     * The lazy holder yields an untyped value, so each read casts it to SharedPreferences.
     */
    private val prefs get() = prefsHolder.value as SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_security_mode)
        listOf(R.id.duressRow, R.id.standardButton, R.id.strictButton, R.id.devicePasswordRow, R.id.backButton)
            .forEachIndexed { index, id -> findViewById<View>(id).setOnClickListener(SecurityModeClickListener(this, index)) }
        updateDuressStatusUI()
    }

    override fun onResume() {
        super.onResume()
        updateDuressStatusUI()
    }

    private fun updateDuressStatusUI() {
        val wipe = findViewById<SwitchCompat>(R.id.duressWipeSwitch)
        // The listener is removed before isChecked is set, so showing the stored value does not
        // write it back as a change.
        wipe.setOnCheckedChangeListener(null)
        // The wipe flag lives in DuressPinActivity's preferences and defaults to true when never
        // set.
        wipe.isChecked = DuressPinActivity.getPrefs(this).getBoolean(DuressPinActivity.KEY_WIPE, true)
        wipe.setOnCheckedChangeListener(SettingsCheckedListener(DuressPinActivity.getPrefs(this), 0))
        // Shows the raw stored string, or standard when none has been saved.
        findViewById<TextView>(R.id.modeText).text = "Mode: ${prefs.getString("security_mode", "standard")}"
        findViewById<SwitchCompat>(R.id.strictSwitch).isChecked = prefs.getBoolean(SettingsActivity.KEY_DEVICE_PROTECTION, false)
    }

    private fun select(mode: String) {
        ActivityActionCallback(this, 3, findViewById<SwitchCompat>(R.id.strictSwitch)).invoke(mode)
    }

    companion object {
        @JvmStatic
        fun e(activity: SecurityModeActivity): Any = activity.getSharedPreferences("security", Context.MODE_PRIVATE)

        /** Strict mode turns device protection on; standard turns it off. */
        @JvmStatic
        fun onSecurityModeSelected(activity: SecurityModeActivity, switch: SwitchCompat, mode: String): Any {
            val strict = mode == "strict"
            // Both keys go in one edit. Strict turns device protection on, and any other mode
            // turns it off.
            activity.prefs.edit().putString("security_mode", mode).putBoolean(SettingsActivity.KEY_DEVICE_PROTECTION, strict).apply()
            // The strict switch is set directly. This screen sets no listener on it, so no second
            // write follows.
            switch.isChecked = strict
            activity.updateDuressStatusUI()
            return Unit
        }

        @JvmStatic fun `setupClickHandlers$lambda$5`(activity: SecurityModeActivity, view: View) =
            activity.startActivity(Intent(activity, DuressPinActivity::class.java))
        @JvmStatic fun `onCreate$lambda$2`(activity: SecurityModeActivity, view: View) = activity.select("standard")
        @JvmStatic fun `onCreate$lambda$4`(activity: SecurityModeActivity, view: View) = activity.select("strict")
        @JvmStatic fun `onCreate$lambda$1`(activity: SecurityModeActivity, view: View) =
            activity.startActivity(Intent(activity, DevicePasswordActivity::class.java))
        @JvmStatic fun `onCreate$lambda$7`(activity: SecurityModeActivity, view: View) = activity.finish()

        @JvmStatic
        fun `updateDuressStatusUI$lambda$4$lambda$3`(prefs: SharedPreferences, button: CompoundButton, checked: Boolean) {
            // Saves the new wipe state as soon as the switch is toggled.
            prefs.edit().putBoolean(DuressPinActivity.KEY_WIPE, checked).apply()
        }
    }
}
