/*
 * Edits two limits kept in the security_prefs SharedPreferences: uses per PIN, from 0 to 20, and
 * PIN lifetime in whole hours, from 0 to 168, with 0 meaning no limit. onCreate seeds each slider
 * and its label from the stored value or the default. It then hands slider changes to a
 * QrSliderListener whose mode, 0 or 1, pairs it with the uses or the lifetime handler below. Each
 * handler relabels and writes at once, so there is no save step. The lifetime is stored in
 * milliseconds but edited in hours, so HOUR_MS converts it both ways.
 */
package com.veldato

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.tasks.ActivityClickListener
import app.tasks.QrSliderListener
import com.google.android.material.slider.Slider
import org.veldato.R

/**
 * The invite QR's PIN: how many friend requests it opens and how long it lasts before it is replaced
 * (0 is no limit). The invite QR and its PIN rotation read these from security_prefs.
 */
class QrSettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_settings)
        findViewById<View>(R.id.backButton).setOnClickListener(ActivityClickListener(16, this))
        val prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val usesLabel = findViewById<TextView>(R.id.usesLabel)
        val lifetimeLabel = findViewById<TextView>(R.id.lifetimeLabel)
        findViewById<Slider>(R.id.usesSlider).apply {
            valueFrom = 0f; valueTo = 20f; stepSize = 1f
            // The stored count must lie in 0..20, because the Slider rejects a value outside its
            // range. The default 5 is used until something is saved.
            value = prefs.getInt(KEY_MAX_USES, DEFAULT_MAX_USES).toFloat()
            usesLabel.text = usesText(value)
            QrSliderListener(usesLabel, this@QrSettingsActivity, prefs, 0).let { l -> addOnChangeListener { s, v, u -> l.handleSliderChange(s, v, u) } }
        }
        findViewById<Slider>(R.id.lifetimeSlider).apply {
            valueFrom = 0f; valueTo = 168f; stepSize = 1f
            // Converts to whole hours by Long division, so the default 86_400_000 ms gives 24 and
            // a stored 5_400_000 ms would give 1.
            value = (prefs.getLong(KEY_INTERVAL, DEFAULT_INTERVAL_MS) / HOUR_MS).toFloat()
            lifetimeLabel.text = lifetimeText(value)
            QrSliderListener(lifetimeLabel, this@QrSettingsActivity, prefs, 1).let { l -> addOnChangeListener { s, v, u -> l.handleSliderChange(s, v, u) } }
        }
    }

    companion object {
        const val PREFS = "security_prefs"
        const val KEY_MAX_USES = "pin_max_uses"
        const val KEY_INTERVAL = "pin_rotation_interval_ms"
        const val DEFAULT_MAX_USES = 5
        const val DEFAULT_INTERVAL_MS = 86_400_000L
        private const val HOUR_MS = 3_600_000L

        /**
         * Any positive value shows as a count, so 5f gives Uses per PIN: 5. A value of 0 reads as
         * no limit.
         */
        private fun usesText(value: Float) = if (value > 0) "Uses per PIN: ${value.toInt()}" else "Uses per PIN: no limit"
        private fun lifetimeText(value: Float) = if (value > 0) "PIN lifetime: ${value.toInt()} h" else "PIN lifetime: no limit"

        /** The uses slider (QrSliderListener mode 0). */
        @JvmStatic
        fun onSizeChanged(label: TextView, activity: QrSettingsActivity, prefs: SharedPreferences, slider: Slider, value: Float, fromUser: Boolean) {
            label.text = usesText(value)
            // Written on every change. With stepSize 1 the value is whole, so toInt loses nothing.
            prefs.edit().putInt(KEY_MAX_USES, value.toInt()).apply()
        }

        /** The lifetime slider, in hours (QrSliderListener mode 1). */
        @JvmStatic
        fun onMarginChanged(label: TextView, activity: QrSettingsActivity, prefs: SharedPreferences, slider: Slider, value: Float, fromUser: Boolean) {
            label.text = lifetimeText(value)
            // Converts hours back to milliseconds: 48 h stores 172_800_000, and 0 stores 0, which
            // reads as no limit.
            prefs.edit().putLong(KEY_INTERVAL, value.toLong() * HOUR_MS).apply()
        }

        @JvmStatic fun onViewClicked(activity: QrSettingsActivity, view: View) = activity.finish()
    }
}
