/*
 * Drives the wallet identity screen's QR and profile work, chosen by kind. Kind 0 builds a QR code
 * on Dispatchers.Default and stores the result both in WalletIdentityActivity's shared cache
 * fields and on the host. It then shows the bitmap and starts the expiry countdown. Kind 1 runs a
 * check that either regenerates the QR or resumes the countdown from the cached expiry. Kind 2
 * broadcasts an empty profile update. Any other kind forces a PIN rotation on IO and then
 * regenerates the QR, whether or not the rotation failed.
 */
package app.tasks

import android.graphics.drawable.BitmapDrawable
import android.util.Log
import android.widget.ImageView
import com.veldato.WalletIdentityActivity
import com.veldato.services.MessageService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.veldato.R

class WalletQrRefresher(private val kind: Int, private val activity: WalletIdentityActivity) {
    suspend operator fun invoke() {
        val host = activity
        when (kind) {
            0 -> {
                // A null result returns early and leaves both the caches and the screen unchanged.
                val qrResult = withContext(Dispatchers.Default, ShareQrCoroutine(host, null) as suspend CoroutineScope.() -> QrGenResult?) ?: return
                val onion = qrResult.friendRequestOnion
                val expiryMs = qrResult.expiryMs
                val bitmap = qrResult.bitmap
                // These fields are on the companion, so a later instance of the activity can reuse
                // this result.
                WalletIdentityActivity.cachedQrBitmap = bitmap
                WalletIdentityActivity.cachedExpiryMs = expiryMs
                WalletIdentityActivity.cachedSettingsHash = qrResult.settingsHash
                WalletIdentityActivity.cachedDecryptCount = qrResult.decryptCount
                WalletIdentityActivity.cachedFriendRequestOnion = onion
                WalletIdentityActivity.cachedPinRotationTimestamp = qrResult.pinRotationTimestamp
                host.currentQrBitmap = bitmap
                host.currentFriendRequestOnion = onion
                // A null bitmap still updates the caches and starts the countdown, but the image
                // view keeps its old content.
                if (bitmap != null) {
                    // Turning off bitmap filtering keeps the QR modules hard-edged when the image
                    // is scaled.
                    host.findViewById<ImageView>(R.id.qrCodeImage).apply {
                        setImageBitmap(bitmap)
                        (drawable as? BitmapDrawable)?.isFilterBitmap = false
                    }
                }
                host.startExpiryCountdown(expiryMs)
            }
            1 -> {
                val valid = withContext(Dispatchers.Default, WalletIdentityCoroutine(host, null, 0) as suspend CoroutineScope.() -> Boolean)
                // A false check falls back to the cached expiry rather than generating a new QR.
                if (valid) host.generateQrCode()
                else { host.startExpiryCountdown(WalletIdentityActivity.cachedExpiryMs) }
            }
            2 -> {
                try {
                    val messageService = MessageService(host)
                    // A failure here is only logged, so the caller never sees it.
                    messageService.broadcastProfileUpdate("")
                } catch (e: Exception) {
                    Log.e("WalletIdentity", "Failed to broadcast profile removal", e)
                }
            }
            else -> {
                // A failed rotation is logged and ignored, so generateQrCode runs either way.
                try { withContext(Dispatchers.IO, WalletIdentityCoroutine(host, null, 1) as suspend CoroutineScope.() -> Boolean) } catch (e: Exception) { Log.w("WalletIdentity", "Forced PIN rotation failed before QR regen", e) }
                host.generateQrCode()
            }
        }
    }
}
