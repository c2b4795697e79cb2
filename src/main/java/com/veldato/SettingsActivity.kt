/*
 * Builds the settings screen. Each row opens another screen, two switches store flags in the
 * "security" shared preferences, and onSecurityModeSelected records a mode picked elsewhere. Row
 * clicks go through SettingsClickListener, which is given the row's position in the rows list, and
 * the companion holds one static handler per row that opens its activity through open(). The
 * preferences are held lazily, so they are first opened when onCreate sets the switches.
 */
package com.veldato

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import app.tasks.CheckedChangeListener
import app.tasks.LazyValueSupplier
import app.tasks.SettingsCheckedListener
import app.tasks.SettingsClickListener
import com.veldato.crypto.KeyManager
import org.veldato.R

/** Settings: security, privacy, appearance, network and help, each a row that opens its screen. */
class SettingsActivity : BaseActivity() {

    /**
     * Kept lazy because field initializers run before the activity's context is attached, and
     * opening shared preferences needs that context. The default lazy is synchronized, so the
     * supplier runs once.
     */
    private val prefsHolder = lazy(LazyValueSupplier(3, this))
    /**
     * The cast throws ClassCastException if the supplier returns anything but SharedPreferences.
     */
    private val securityPrefs get() = prefsHolder.value as android.content.SharedPreferences

    /**
     * Each row's listener is built with its index in this list, so reordering or inserting an id
     * changes the index that every later row passes.
     */
    private val rows = listOf(
        R.id.devicePasswordRow, R.id.duressRow, R.id.autoLockRow, R.id.appearanceRow, R.id.notificationsRow, R.id.qrSettingsRow,
        R.id.backButton, R.id.wipeAccountRow, R.id.securityModeRow, R.id.communicationModeRow, R.id.torHealthRow,
        R.id.systemLogRow, R.id.helpRow, R.id.recentActionsRow,
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        rows.forEachIndexed { index, id -> findViewById<View>(id).setOnClickListener(SettingsClickListener(this, index)) }
        findViewById<View>(R.id.stressTestRow).setOnClickListener { open(com.veldato.stresstest.StressTestActivity::class.java) }
        findViewById<View>(R.id.vaultRow).setOnClickListener { open(VaultActivity::class.java) }
        findViewById<View>(R.id.privacyPolicyRow).setOnClickListener { open(PrivacyPolicyActivity::class.java) }
        findViewById<View>(R.id.termsOfServiceRow).setOnClickListener { open(TermsOfServiceActivity::class.java) }
        findViewById<View>(R.id.premiumRow).setOnClickListener { open(PremiumActivity::class.java) }
        findViewById<SwitchCompat>(R.id.deviceProtectionSwitch).apply {
            // Reads as off when the key has never been written.
            isChecked = securityPrefs.getBoolean(KEY_DEVICE_PROTECTION, false)
            // The stored state is set before the listener is attached, so loading it does not
            // trigger a write back.
            setOnCheckedChangeListener(CheckedChangeListener(this@SettingsActivity, 4))
        }
        findViewById<SwitchCompat>(R.id.incomingCallsSwitch).apply {
            // Reads as on when unset, so incoming calls stay allowed until the user turns the
            // switch off.
            isChecked = securityPrefs.getBoolean(KEY_INCOMING_CALLS, true)
            // This listener is given the preferences object itself rather than the activity.
            setOnCheckedChangeListener(SettingsCheckedListener(securityPrefs, 1))
        }
    }

    /**
     * Starts each screen with an explicit intent on top of settings, which stays in the back
     * stack.
     */
    private fun open(screen: Class<*>) = startActivity(Intent(this, screen))

    companion object {
        const val KEY_DEVICE_PROTECTION = "device_protection_enabled"
        /** Off: a call offer is refused and logged as missed (ProcessCallSignaling reads it). */
        const val KEY_INCOMING_CALLS = "allow_incoming_calls_when_closed"

        /** The security preferences, opened on first use. */
        @JvmStatic
        fun o(activity: SettingsActivity): Any = activity.getSharedPreferences("security", Context.MODE_PRIVATE)

        /** Device protection: replies to contacts wait until this phone is unlocked by its owner. */
        @JvmStatic
        fun `setupUI$lambda$5$lambda$0`(activity: SettingsActivity, button: CompoundButton, checked: Boolean) {
            // apply() writes to disk in the background, but readers of these preferences see the
            // new value at once.
            activity.securityPrefs.edit().putBoolean(KEY_DEVICE_PROTECTION, checked).apply()
        }

        @JvmStatic
        fun `setupUI$lambda$11$lambda$9`(prefs: android.content.SharedPreferences, button: CompoundButton, checked: Boolean) {
            prefs.edit().putBoolean(KEY_INCOMING_CALLS, checked).apply()
        }

        /** A security mode picked on another screen: its switch shows the new state. */
        @JvmStatic
        fun onSecurityModeSelected(activity: SettingsActivity, switch: SwitchCompat, mode: String): Any {
            // Any mode other than "standard" turns the switch on. For example, "standard" gives
            // false.
            val enabled = mode != "standard"
            // The mode string itself is stored under "security_mode", not the boolean.
            activity.securityPrefs.edit().putString("security_mode", mode).apply()
            switch.isChecked = enabled
            return Unit
        }

        @JvmStatic fun `setupUI$lambda$20`(activity: SettingsActivity, view: View) = activity.open(DevicePasswordActivity::class.java)
        @JvmStatic fun `setupUI$lambda$18`(activity: SettingsActivity, view: View) = activity.open(DuressPinActivity::class.java)
        @JvmStatic fun `setupUI$lambda$24`(activity: SettingsActivity, view: View) = activity.open(AutoLockActivity::class.java)
        @JvmStatic fun `setupUI$lambda$26`(activity: SettingsActivity, view: View) = activity.open(AppearanceActivity::class.java)
        @JvmStatic fun `setupUI$lambda$29`(activity: SettingsActivity, view: View) = activity.open(NotificationsActivity::class.java)
        @JvmStatic fun `setupUI$lambda$31`(activity: SettingsActivity, view: View) = activity.open(QrSettingsActivity::class.java)
        // The back row closes settings instead of opening a screen.
        @JvmStatic fun `onCreate$lambda$0`(activity: SettingsActivity, view: View) = activity.finish()
        @JvmStatic fun `onCreate$lambda$13`(activity: SettingsActivity, view: View) = activity.open(WipeAccountActivity::class.java)
        @JvmStatic fun `setupUI$lambda$6$lambda$1`(activity: SettingsActivity, view: View) = activity.open(SecurityModeActivity::class.java)
        @JvmStatic fun `onCreate$lambda$14$lambda$3`(activity: SettingsActivity, view: View) = activity.open(CommunicationModeActivity::class.java)
        @JvmStatic fun `onCreate$lambda$14$lambda$5`(activity: SettingsActivity, view: View) = activity.open(TorHealthActivity::class.java)
        @JvmStatic fun `setupUI$lambda$13$lambda$5`(activity: SettingsActivity, view: View) = activity.open(SystemLogActivity::class.java)
        @JvmStatic fun `setupUI$lambda$14`(activity: SettingsActivity, view: View) = activity.open(HelpActivity::class.java)
        @JvmStatic fun `setupUI$lambda$16`(activity: SettingsActivity, view: View) = activity.open(RecentActionsActivity::class.java)
    }
}
