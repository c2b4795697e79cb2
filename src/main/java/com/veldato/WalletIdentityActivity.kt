package com.veldato

import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.tasks.AsyncTaskLambda
import app.tasks.DialogButtonClickListener
import com.veldato.utils.BrandedQrGenerator
import com.veldato.utils.GlassDialog
import kotlinx.coroutines.launch
import org.veldato.R

/** Our identity as others see it: the username and the QR code that adds us as a friend. */
class WalletIdentityActivity : WalletScreenActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet_identity)
        findViewById<View>(R.id.backButton).setOnClickListener { finish() }
        findViewById<View>(R.id.newIdentityButton).setOnClickListener {
            GlassDialog.show(
                GlassDialog.builder(this).setTitle(R.string.new_identity).setMessage(R.string.new_identity_hint)
                    .setPositiveButton(R.string.confirm, DialogButtonClickListener(4, this))
                    .setNegativeButton(R.string.back, null).create()
            )
        }
        loadUsername()
    }

    fun loadUsername() {
        val username = keyManager.getUsername() ?: ""
        findViewById<TextView>(R.id.usernameText).text = username
        val onion = keyManager.getFriendRequestOnion() ?: return
        val bitmap = cachedQrBitmap ?: BrandedQrGenerator.generate(
            this, BrandedQrGenerator.QrOptions(
                "sl1:$username@$onion@${keyManager.getContactPin() ?: ""}@tok${keyManager.getInviteToken() ?: ""}",
                512, false, username, null, true, 0f, 64, null,
            )
        ).also { cachedQrBitmap = it }
        findViewById<ImageView>(R.id.qrCodeImage).setImageBitmap(bitmap)
    }

    companion object {
        @JvmStatic
        var cachedQrBitmap: Bitmap? = null

        /** Confirmed: a new root identity (refused while one exists). */
        @JvmStatic
        fun `showDialog$lambda$0`(activity: WalletIdentityActivity, dialog: DialogInterface, which: Int) {
            activity.lifecycleScope.launch { AsyncTaskLambda(activity).invoke(this) }
        }
    }
}
