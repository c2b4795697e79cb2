/*
 * Replaces the friend-request hidden service keys by seeding a staging directory and swapping it
 * in. It then stores the new onion address, a new PIN and invite token, restarts Tor and redraws
 * the QR code. Every step runs inside one try, so any exception is logged and shown as a toast
 * instead of being thrown.
 */
package app.tasks

import android.util.Log
import com.veldato.WalletIdentityActivity
import com.veldato.crypto.KeyManager
import com.veldato.services.ContactCardManager
import com.veldato.services.TorService
import com.veldato.utils.ThemedToast
import java.io.File

/**
 * Rotates the friend-request onion identity together with the contact PIN and invite token.
 */
class IdentityRegenerator(private val activity: WalletIdentityActivity) {

    suspend fun regenerate() {
        val context = activity
        try {
            val keyManager = KeyManager.getInstance(context)
            val contactCardManager = ContactCardManager(context)

            // The rotation count is raised before seeding, so it also grows when seeding fails.
            keyManager.incrementFriendReqRotationCount()

            val friendReqHiddenServiceDir = File(File(context.filesDir, "tor"), "friend_request_hidden_service")
            val stagingDir = File(friendReqHiddenServiceDir.parentFile, "friend_request_hidden_service_new")
            // Seeding writes a fresh identity into an empty staging directory; the old keys stay until it succeeds.
            if (stagingDir.exists()) {
                stagingDir.deleteRecursively()
            }
            stagingDir.mkdirs()

            val seeded = keyManager.seedHiddenServiceDir(stagingDir, "friend_req")
            // On failure the old directory and the stored onion, PIN and token are left
            // unchanged.
            if (!seeded) {
                stagingDir.deleteRecursively()
                ThemedToast.show(context, "Failed to generate new identity")
                return
            }
            friendReqHiddenServiceDir.deleteRecursively()
            // renameTo returns false rather than throwing; check turns that into an
            // IllegalStateException, which the catch below reports as a toast.
            check(stagingDir.renameTo(friendReqHiddenServiceDir)) { "Could not activate new identity directory" }

            // trim drops surrounding whitespace such as a trailing newline from the hostname file.
            val newOnion = friendReqHiddenServiceDir.resolve("hostname").readText().trim()
            keyManager.storeFriendRequestOnion(newOnion)

            // The PIN state is renewed together with the onion: new PIN, fresh invite token,
            // rotation time set to now, decrypt count reset and no previous PIN kept.
            keyManager.storeContactPin(contactCardManager.generateRandomPin())
            keyManager.generateAndStoreInviteToken()
            keyManager.storePinRotationTimestamp(System.currentTimeMillis())
            keyManager.resetPinDecryptCount()
            keyManager.clearPreviousPin()

            TorService.requestRestart("friend request identity changed")
            ThemedToast.showLong(context, "New identity active! Tor is publishing your new address.")

            WalletIdentityActivity.cachedQrBitmap = null
            context.generateQrCode()
        } catch (e: Exception) {
            Log.e("WalletIdentity", "Identity change failed", e)
            ThemedToast.show(context, "Failed: ${e.message}")
        }
    }
}
