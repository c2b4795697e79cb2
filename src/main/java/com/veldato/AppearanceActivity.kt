/*
 * Shows three radio buttons for the night mode, checks the one stored in shared preferences, and
 * on a tap stores and applies the new mode at once. Each button's click goes through
 * AppearanceClickListener into the matching companion handler, which funnels into apply with the
 * chosen button first and the other two after it.
 */
package com.veldato

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import androidx.appcompat.app.AppCompatDelegate
import app.tasks.ActivityClickListener
import app.tasks.AppearanceClickListener
import org.veldato.R

/** Light, dark, or following the system. */
class AppearanceActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_appearance)
        findViewById<View>(R.id.backButton).setOnClickListener(ActivityClickListener(1, this))
        val prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val light = findViewById<RadioButton>(R.id.lightThemeButton)
        val dark = findViewById<RadioButton>(R.id.darkThemeButton)
        val system = findViewById<RadioButton>(R.id.systemThemeButton)
        // With nothing stored, the mode follows the system; any stored value other than the
        // explicit light or dark mode also checks the system button.
        when (prefs.getInt(KEY_MODE, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)) {
            AppCompatDelegate.MODE_NIGHT_NO -> light.isChecked = true
            AppCompatDelegate.MODE_NIGHT_YES -> dark.isChecked = true
            else -> system.isChecked = true
        }
        light.setOnClickListener(AppearanceClickListener(prefs, light, dark, system, 0))
        dark.setOnClickListener(AppearanceClickListener(prefs, light, dark, system, 1))
        system.setOnClickListener(AppearanceClickListener(prefs, light, dark, system, 2))
    }

    companion object {
        const val PREFS = "appearance"
        const val KEY_MODE = "night_mode"

        /**
         * Checks the chosen button and unchecks the other two by hand, so exactly one stays
         * checked.
         */
        private fun apply(prefs: SharedPreferences, mode: Int, chosen: RadioButton, vararg others: RadioButton) {
            chosen.isChecked = true
            others.forEach { it.isChecked = false }
            // The preference write is asynchronous; setDefaultNightMode applies the mode to the
            // whole app right away.
            prefs.edit().putInt(KEY_MODE, mode).apply()
            AppCompatDelegate.setDefaultNightMode(mode)
        }

        @JvmStatic fun onLightThemeClick(prefs: SharedPreferences, light: RadioButton, dark: RadioButton, system: RadioButton, view: View) =
            apply(prefs, AppCompatDelegate.MODE_NIGHT_NO, light, dark, system)

        @JvmStatic fun onDarkThemeClick(prefs: SharedPreferences, light: RadioButton, dark: RadioButton, system: RadioButton, view: View) =
            apply(prefs, AppCompatDelegate.MODE_NIGHT_YES, dark, light, system)

        @JvmStatic fun onSystemThemeClick(prefs: SharedPreferences, light: RadioButton, dark: RadioButton, system: RadioButton, view: View) =
            apply(prefs, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, system, light, dark)

        /**
         * Back closes the screen.
         */
        @JvmStatic fun onViewClicked(activity: AppearanceActivity, view: View) = activity.finish()
    }
}
