package com.veldato

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import base.ThemedActivity
import com.veldato.crypto.KeyManager

/**
 * The common superclass of the app's screens. Every screen is locked to portrait and kept out of
 * screenshots by app.tasks.ActivityTracker, which the application registers. When the app comes
 * back from the background after the auto-lock time (AutoLockActivity; -1 is never), or shows a
 * screen before the password was given, the device password is asked for; the call screens and
 * the device-protection prompt show over the lock.
 */
abstract class BaseActivity : ThemedActivity() {

    override fun onStart() {
        super.onStart()
        awaitingResult = false
        // A call rings and runs over the lock, as calls are taken while the app is closed, and device protection
        // shows the phone's own prompt; what shows after them is asked for.
        if (this is LockActivity || this is IncomingCallActivity || this is VoiceCallActivity || this is DeviceProtectionUnlockActivity) return
        val away = backgroundSince
        backgroundSince = 0L
        // With no device password (the seed is kept under the app's own system password), there is nothing to ask for.
        val keyManager = KeyManager.getInstance(this)
        if (away == 0L || !keyManager.isInitialized() || keyManager.getSystemPassword() != null) return
        val timeout = getSharedPreferences(AutoLockActivity.PREFS, Context.MODE_PRIVATE).getLong(AutoLockActivity.KEY_TIMEOUT, 0L)
        if (away == LOCKED || timeout >= 0 && SystemClock.elapsedRealtime() - away >= timeout) {
            backgroundSince = LOCKED
            startActivity(Intent(this, LockActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            finish()
        }
    }

    /** A screen awaiting the answer of another app's screen (a photo picker) is still in use. */
    private var awaitingResult = false

    @Deprecated("Deprecated in Java")
    override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        super.startActivityForResult(intent, requestCode, options)
        awaitingResult = true
    }

    /**
     * The screen on top stopping (no other of ours resumed after it, nor recreated for a new configuration, nor covered by
     * a picker) is the app going to the background, unless it was away already (a call or prompt over the lock).
     */
    override fun onStop() {
        super.onStop()
        if (this !is LockActivity && backgroundSince == 0L && VeldaToApplication.currentActivity === this && !isFinishing && !isChangingConfigurations && !awaitingResult) backgroundSince = SystemClock.elapsedRealtime()
    }

    companion object {
        /**
         * When the app went to the background (elapsed realtime), 0 while it is in front, or LOCKED
         * until the password is given: a new process starts so, as a screen opened from a
         * notification may be the first.
         */
        private var backgroundSince = LOCKED
        private const val LOCKED = -1L

        /** The password was given on the lock screen. */
        fun unlocked() {
            backgroundSince = 0L
        }
    }
}
