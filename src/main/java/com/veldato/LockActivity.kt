package com.veldato

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.tasks.ActivityActionCallback
import app.tasks.LazyValueSupplier
import app.tasks.LockWipeCoroutine
import app.tasks.SendDistressAlertsJob
import com.veldato.crypto.KeyManager
import com.veldato.services.TorService
import com.veldato.workers.FriendRequestTask
import functions.NoArgFunction
import kotlinx.coroutines.launch
import org.veldato.R

/**
 * The lock screen: the device password unlocks the app. The duress password instead alerts the
 * distress contacts and, when set so, wipes the account.
 */
class LockActivity : BaseActivity() {

    private val keyManagerHolder = lazy(LazyValueSupplier(1, this))
    val keyManager: KeyManager get() = keyManagerHolder.value as KeyManager
    private lateinit var passwordInput: EditText
    private lateinit var errorText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lock)
        passwordInput = findViewById(R.id.passwordInput)
        errorText = findViewById(R.id.errorText)
        findViewById<View>(R.id.unlockButton).setOnClickListener { submit() }
    }

    private fun submit() {
        val prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val onUnlocked = FriendRequestTask(this, prefs, NoArgFunction { openMain() }, 3)
        ActivityActionCallback(this, 1, onUnlocked).invoke(passwordInput.text.toString())
    }

    private fun openMain() {
        BaseActivity.unlocked()
        val intent = Intent(this, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    private fun showError(message: String) {
        errorText.text = message
        errorText.visibility = View.VISIBLE
        passwordInput.setText("")
    }

    /** The duress path: alerts first, then the wipe, or else the app opens as if unlocked. */
    private fun startDuress(onUnlocked: () -> Unit) {
        lifecycleScope.launch {
            LockWipeCoroutine(0, this@LockActivity).run()
            if (DuressPinActivity.getPrefs(this@LockActivity).getBoolean(DuressPinActivity.KEY_WIPE, true)) {
                LockWipeCoroutine(1, this@LockActivity).run()
            } else {
                onUnlocked()
            }
        }
    }

    /** The alerts leave before the wipe stops Tor. */
    suspend fun sendPanicNotifications() {
        SendDistressAlertsJob(this).run()
        com.veldato.services.MessageService.awaitPendingDeliveries(ALERT_DELIVERY_MS)
    }

    suspend fun wipeAllData(): Any? = LockWipeCoroutine(2, this).run()

    fun prepareForWipe() {
        passwordInput.isEnabled = false
        findViewById<View>(R.id.unlockButton).isEnabled = false
        findViewById<View>(R.id.wipeProgress).visibility = View.VISIBLE
        stopService(Intent(this, TorService::class.java))
    }

    fun onWipeComplete() {
        val intent = Intent(this, WelcomeActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    companion object {
        const val PREFS = "lock_prefs"
        private const val ALERT_DELIVERY_MS = 15_000L

        /** The key manager, made on first use. */
        @JvmStatic
        fun j(activity: LockActivity): Any = KeyManager.getInstance(activity)

        /** Checks a typed password: the duress password, the device password, or a wrong one. */
        @JvmStatic
        fun handlePinInput(activity: LockActivity, onUnlocked: Function0<*>, password: String): Any {
            when {
                password.isEmpty() -> activity.showError("Enter your device password")
                DuressPinActivity.isDuressPassword(activity, password) -> activity.startDuress { onUnlocked.invoke() }
                activity.keyManager.verifyDevicePassword(password) -> onUnlocked.invoke()
                else -> {
                    val prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    prefs.edit().putInt("failed_attempts", prefs.getInt("failed_attempts", 0) + 1).apply()
                    activity.showError("Wrong password")
                }
            }
            return Unit
        }

        /** Records the unlock, keeping the failed attempts before it for the recent actions, then runs what follows it. */
        @JvmStatic
        fun unlockWithPreferences(activity: LockActivity, prefs: SharedPreferences, next: NoArgFunction): Any? {
            prefs.edit().putLong("last_unlock_time", System.currentTimeMillis())
                .putInt("failed_before_unlock", prefs.getInt("failed_attempts", 0)).putInt("failed_attempts", 0).apply()
            return next.invoke()
        }
    }
}
