/*
 * Lets the user choose how messages are delivered and whether read receipts are on, keeping both
 * in a private preferences file. onCreate attaches a listener to the three buttons and the switch,
 * then shows the stored mode. A mode change goes through setMode, which saves it and then
 * refreshes the label.
 */
package com.veldato

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.tasks.CheckedChangeListener
import app.tasks.CommunicationModeClickListener
import org.veldato.R

/** How messages travel: straight to the contact, or announced with a ping first; read receipts. */
class CommunicationModeActivity : BaseActivity() {

    /**
     * Lazy, so the preferences are opened on first use, after the activity's context is attached.
     */
    private val prefs by lazy { getSharedPreferences(PREFS, Context.MODE_PRIVATE) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_communication_mode)
        // Each listener gets the button's position in this list: fast 0, ping 1, back 2.
        // Reordering the list changes those numbers.
        listOf(R.id.fastButton, R.id.pingButton, R.id.backButton)
            .forEachIndexed { index, id -> findViewById<View>(id).setOnClickListener(CommunicationModeClickListener(this, index)) }
        findViewById<SwitchCompat>(R.id.readReceiptsSwitch).apply {
            // With no stored value the switch starts on.
            isChecked = prefs.getBoolean(KEY_READ_RECEIPTS, true)
            setOnCheckedChangeListener(CheckedChangeListener(this@CommunicationModeActivity, 1))
        }
        show()
    }

    private fun show() {
        // Only "fast" or a missing key gives "Direct delivery"; any other stored value, such as
        // "ping", shows "Ping first".
        findViewById<TextView>(R.id.modeText).text = if (prefs.getString(KEY_MODE, MODE_FAST) == MODE_FAST) "Direct delivery" else "Ping first"
    }

    private fun setMode(mode: String) {
        // apply updates the in-memory value at once, so show reads the new mode straight away.
        prefs.edit().putString(KEY_MODE, mode).apply()
        show()
    }

    companion object {
        const val PREFS = "communication"
        const val KEY_MODE = "delivery_mode"
        const val KEY_READ_RECEIPTS = "read_receipts"
        const val MODE_FAST = "fast"
        const val MODE_PING = "ping"

        /**
         * These take the activity as an argument, which lets them reach its private setMode and
         * prefs.
         */
        @JvmStatic fun `onCreate$lambda$0`(activity: CommunicationModeActivity, view: View) = activity.setMode(MODE_FAST)
        @JvmStatic fun `onCreate$lambda$1`(activity: CommunicationModeActivity, view: View) = activity.setMode(MODE_PING)
        @JvmStatic fun `onCreate$lambda$2`(activity: CommunicationModeActivity, view: View) = activity.finish()

        @JvmStatic
        fun `init$lambda$0`(activity: CommunicationModeActivity, button: CompoundButton, checked: Boolean) {
            // Saves the switch state under the key onCreate reads, so it is restored on the next
            // open.
            activity.prefs.edit().putBoolean(KEY_READ_RECEIPTS, checked).apply()
        }
    }
}
