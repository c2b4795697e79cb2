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

/** How friend QR codes are drawn: their size and the quiet margin around them. */
class QrSettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_settings)
        findViewById<View>(R.id.backButton).setOnClickListener(ActivityClickListener(16, this))
        val prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val sizeLabel = findViewById<TextView>(R.id.sizeLabel)
        val marginLabel = findViewById<TextView>(R.id.marginLabel)
        findViewById<Slider>(R.id.sizeSlider).apply {
            valueFrom = 256f; valueTo = 1024f; stepSize = 64f
            value = prefs.getInt(KEY_SIZE, DEFAULT_SIZE).toFloat()
            sizeLabel.text = "Size ${value.toInt()} px"
            QrSliderListener(sizeLabel, this@QrSettingsActivity, prefs, 0).let { l -> addOnChangeListener { s, v, u -> l.handleSliderChange(s, v, u) } }
        }
        findViewById<Slider>(R.id.marginSlider).apply {
            valueFrom = 0f; valueTo = 8f; stepSize = 1f
            value = prefs.getInt(KEY_MARGIN, DEFAULT_MARGIN).toFloat()
            marginLabel.text = "Margin ${value.toInt()}"
            QrSliderListener(marginLabel, this@QrSettingsActivity, prefs, 1).let { l -> addOnChangeListener { s, v, u -> l.handleSliderChange(s, v, u) } }
        }
    }

    companion object {
        const val PREFS = "qr_settings"
        const val KEY_SIZE = "qr_size"
        const val KEY_MARGIN = "qr_margin"
        const val DEFAULT_SIZE = 512
        const val DEFAULT_MARGIN = 2

        @JvmStatic
        fun onSizeChanged(label: TextView, activity: QrSettingsActivity, prefs: SharedPreferences, slider: Slider, value: Float, fromUser: Boolean) {
            label.text = "Size ${value.toInt()} px"
            if (fromUser) prefs.edit().putInt(KEY_SIZE, value.toInt()).apply()
        }

        @JvmStatic
        fun onMarginChanged(label: TextView, activity: QrSettingsActivity, prefs: SharedPreferences, slider: Slider, value: Float, fromUser: Boolean) {
            label.text = "Margin ${value.toInt()}"
            if (fromUser) prefs.edit().putInt(KEY_MARGIN, value.toInt()).apply()
        }

        @JvmStatic fun onViewClicked(activity: QrSettingsActivity, view: View) = activity.finish()
    }
}
