package com.veldato

import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.tasks.AsyncTaskLambda
import app.tasks.DialogButtonClickListener
import app.tasks.ExpiryCountdownTimer
import app.tasks.IdentityRegenerator
import app.tasks.NavigationClickListener
import app.tasks.WalletQrRefresher
import com.veldato.utils.GlassDialog
import kotlinx.coroutines.launch
import org.veldato.R

/**
 * Our identity as others see it: the username and the invite QR that adds us as a friend (with
 * its PIN, use count and the countdown to the friend identity's rotation).
 */
class WalletIdentityActivity : WalletScreenActivity() {

    var currentQrBitmap: Bitmap? = null
    var currentFriendRequestOnion: String? = null
    private var countdown: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet_identity)
        findViewById<View>(R.id.backButton).setOnClickListener { finish() }
        findViewById<View>(R.id.navChats).setOnClickListener(NavigationClickListener(this, 0))
        findViewById<View>(R.id.navContacts).setOnClickListener(NavigationClickListener(this, 1))
        findViewById<View>(R.id.newIdentityButton).setOnClickListener {
            GlassDialog.show(
                GlassDialog.builder(this).setTitle(R.string.new_identity).setMessage(R.string.new_identity_hint)
                    .setPositiveButton(R.string.confirm, DialogButtonClickListener(4, this))
                    .setNegativeButton(R.string.back, null).create()
            )
        }
        loadUsername()
        // The PIN is rotated first when it is used up or expired, then the QR is made.
        lifecycleScope.launch { WalletQrRefresher(3, this@WalletIdentityActivity).invoke() }
    }

    override fun onDestroy() {
        countdown?.cancel()
        super.onDestroy()
    }

    fun loadUsername() {
        findViewById<TextView>(R.id.usernameText).text = keyManager.getUsername() ?: ""
    }

    fun generateQrCode() {
        lifecycleScope.launch { WalletQrRefresher(0, this@WalletIdentityActivity).invoke() }
    }

    /** Counts down to expiryMs (none when it is 0); at the end the friend identity is replaced. */
    fun startExpiryCountdown(expiryMs: Long) {
        countdown?.cancel()
        val label = findViewById<TextView>(R.id.expiryText)
        label.text = ""
        if (expiryMs > 0) countdown = ExpiryCountdownTimer(expiryMs - System.currentTimeMillis(), label, this).start()
    }

    fun rotateAndRegenerate() {
        lifecycleScope.launch { IdentityRegenerator(this@WalletIdentityActivity).regenerate() }
    }

    companion object {
        @JvmField
        var cachedQrBitmap: Bitmap? = null

        @JvmField
        var cachedExpiryMs = 0L

        @JvmField
        var cachedSettingsHash: String? = null

        @JvmField
        var cachedDecryptCount = 0

        @JvmField
        var cachedFriendRequestOnion: String? = null

        @JvmField
        var cachedPinRotationTimestamp = 0L

        /** Confirmed: a new root identity (refused while one exists). */
        @JvmStatic
        fun `showDialog$lambda$0`(activity: WalletIdentityActivity, dialog: DialogInterface, which: Int) {
            activity.lifecycleScope.launch { AsyncTaskLambda(activity).invoke(this) }
        }
    }
}
