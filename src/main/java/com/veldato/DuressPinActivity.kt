/*
 * Keeps the duress password only as a SHA-256 hex digest in private preferences, next to a flag
 * for wiping on distress. The save handler writes or clears that digest and refuses a password
 * that KeyManager accepts as the device password. The switch writes the wipe flag as soon as it is
 * toggled. isDuressPassword compares a candidate against the stored digest, so the plain text is
 * never kept.
 */
package com.veldato

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import app.tasks.CheckedChangeListener
import app.tasks.DuressPinClickListener
import com.veldato.utils.ThemedToast
import org.veldato.R
import java.security.MessageDigest

/**
 * The duress password: typed on the lock screen instead of the real one, it alerts the distress
 * contacts and, when set so, wipes the account.
 */
class DuressPinActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_duress_pin)
        findViewById<View>(R.id.backButton).setOnClickListener(DuressPinClickListener(this, 0))
        findViewById<View>(R.id.saveButton).setOnClickListener(DuressPinClickListener(this, 1))
        val wipe = findViewById<SwitchCompat>(R.id.wipePhoneSwitch)
        // An unset flag reads as true, so the switch shows on until the user turns it off.
        wipe.isChecked = getPrefs(this).getBoolean(KEY_WIPE, true)
        wipe.setOnCheckedChangeListener(CheckedChangeListener(this, 3))
    }

    companion object {
        private const val PREFS = "duress_prefs"
        const val KEY_WIPE = "wipe_phone_on_distress"
        private const val KEY_HASH = "duress_password_sha256"

        @JvmStatic
        fun getPrefs(context: Context): SharedPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

        /**
         * Gives two lowercase hex digits per byte of the 32-byte digest, 64 characters in all.
         * %02x on a Byte prints its unsigned value, so byte -1 gives "ff" and byte 10 gives "0a".
         */
        private fun hash(password: String): String =
            MessageDigest.getInstance("SHA-256").digest(password.toByteArray()).joinToString("") { "%02x".format(it) }

        /** True when a duress password is set and this is it. */
        @JvmStatic
        fun isDuressPassword(context: Context, password: String): Boolean {
            // With no digest stored, the result is false for every input, so no password counts as
            // duress until one is saved.
            val stored = getPrefs(context).getString(KEY_HASH, null)
            return stored != null && stored == hash(password)
        }

        /** Back. */
        @JvmStatic
        fun `onCreate$lambda$1`(activity: DuressPinActivity, view: View) {
            activity.finish()
        }

        /** Saves the duress password, which must differ from the device password; empty clears it. */
        @JvmStatic
        fun `onCreate$lambda$5`(activity: DuressPinActivity, view: View) {
            val password = activity.findViewById<EditText>(R.id.duressPasswordInput).text.toString()
            val prefs = getPrefs(activity)
            // An empty input removes the digest rather than storing the hash of an empty string.
            if (password.isEmpty()) {
                prefs.edit().remove(KEY_HASH).apply()
                ThemedToast.show(activity, "Duress password removed")
            } else if (com.veldato.crypto.KeyManager.getInstance(activity).verifyDevicePassword(password)) {
                ThemedToast.show(activity, "The duress password must differ from your device password")
                // Returns without finishing and without writing, so the user stays here to choose
                // another password.
                return
            } else {
                prefs.edit().putString(KEY_HASH, hash(password)).apply()
                ThemedToast.show(activity, "Duress password saved")
            }
            activity.finish()
        }

        @JvmStatic
        fun `onCreate$lambda$4`(activity: DuressPinActivity, button: CompoundButton, checked: Boolean) {
            // Written on each toggle, with no save step, and independent of the password save.
            getPrefs(activity).edit().putBoolean(KEY_WIPE, checked).apply()
        }
    }
}
