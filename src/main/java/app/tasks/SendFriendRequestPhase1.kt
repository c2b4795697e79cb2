package app.tasks

import android.content.Intent
import android.util.Base64
import android.util.Log
import android.widget.EditText
import com.veldato.AddFriendActivity
import com.veldato.MainActivity
import com.veldato.crypto.KeyManager
import com.veldato.crypto.RustBridge
import com.veldato.models.PendingFriendRequest
import com.veldato.services.ContactCardManager
import com.veldato.services.FriendRequestEnvelope
import com.veldato.services.TorService
import com.veldato.utils.ThemedToast
import org.json.JSONObject as JsonBuilder
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.veldato.R

/**
 * Sends the signed Phase 1 friend request as a fire-and-forget send.
 *
 * Persists a retry record and a PendingFriendRequest before anything goes out, then hands the
 * payload to TorService for background delivery. Any failure is logged and shown as a toast.
 */
suspend fun AddFriendActivity.sendFriendRequestPhase1(
    address: String,
    pin: String?,
    recipientEd25519PublicKey: String
) {
    try {
        // Get username from KeyManager
        val keyManager = KeyManager.getInstance(this)
        val myUsername = keyManager.username
            ?: throw Exception("Username not set")

        // Get our friend request .onion address
        val myOnion = keyManager.friendRequestOnion
            ?: throw Exception("Friend request .onion not set")

        // Get X25519 and PQ public keys
        val myX25519PublicKey = keyManager.encryptionPublicKey
        val myKyberPublicKey = keyManager.kyberPublicKey

        // Build Phase1 JSON
        val phase1Json = JsonBuilder().apply {
            put("username", myUsername)
            put("friend_request_onion", myOnion)
            put("x25519_public_key", Base64.encodeToString(myX25519PublicKey, Base64.NO_WRAP))
            put("kyber_public_key", Base64.encodeToString(myKyberPublicKey, Base64.NO_WRAP))
            put("phase", 1)
        }.toString()

        // Sign the JSON with Ed25519
        val ed25519SigningKey = keyManager.signingKeyBytes
        val myEd25519PublicKey = keyManager.signingPublicKey

        val jsonBytes = phase1Json.toByteArray(Charsets.UTF_8)
        val signature = RustBridge.signData(jsonBytes, ed25519SigningKey)

        // Build final signed JSON
        val signedJson = JsonBuilder(phase1Json).apply {
            put("ed25519_public_key", Base64.encodeToString(myEd25519PublicKey, Base64.NO_WRAP))
            put("signature", Base64.encodeToString(signature, Base64.NO_WRAP))
            put("signed_payload", Base64.encodeToString(phase1Json.toByteArray(Charsets.UTF_8), Base64.NO_WRAP))
        }.toString()

        // Build Contact Card JSON
        val myContactCardJson = com.veldato.models.ContactCard(
            ed25519PublicKey = keyManager.solanaPublicKey,
            x25519PublicKey = myX25519PublicKey,
            kyberPublicKey = myKyberPublicKey,
            solanaAddress = keyManager.solanaAddress,
            friendRequestOnion = myOnion,
            messagingOnion = keyManager.messagingOnion ?: "",
            contactPin = keyManager.contactPin ?: "",
            inviteToken = keyManager.inviteToken ?: keyManager.generateAndStoreInviteToken(),
            contactListCid = keyManager.deriveContactListCID(),
            displayName = myUsername,
            voiceOnion = keyManager.voiceOnion?.takeIf { it.isNotBlank() } ?: "",
            timestamp = System.currentTimeMillis() / 1000
        ).toJson()

        // Wrap the contact card in an envelope keyed by the PIN (all zeros without a valid PIN)
        val requestPin = pin?.takeIf { it.length == 32 } ?: "0".repeat(32)
        val envelope = FriendRequestEnvelope.build(requestPin, myContactCardJson)

        // Build the Phase 1 payload off the main thread
        val contactCardManager = ContactCardManager(this)
        val phase1Payload = withContext(Dispatchers.IO) {
            contactCardManager.buildPhase1Payload(envelope, recipientEd25519PublicKey)
        }

        // Target .onion address without scheme and trailing slash
        val targetOnion = address
            .replace("https://", "", ignoreCase = true)
            .replace("http://", "", ignoreCase = true)
            .removeSuffix("/")
            .trim()

        val requestId = UUID.randomUUID().toString()
        val recipientName = scannedUsername ?: findViewById<EditText>(R.id.usernameInput).text.toString().trim()
            .takeIf { it.isNotEmpty() } ?: "Pending Friend"

        // Persist the retry record before anything is sent, so delivery can be retried
        val retryRecordId = persistPhase1RetryRecord(requestId, targetOnion, recipientEd25519PublicKey, envelope)

        // Persist status "sending" to database immediately
        try {
            savePendingFriendRequest(PendingFriendRequest(
                displayName = recipientName,
                friendRequestOnion = targetOnion,
                direction = "outgoing",
                status = "sending",
                timestamp = System.currentTimeMillis(),
                requestBlob = signedJson,
                requestId = requestId
            ))
        } catch (saveError: Exception) {
            // DB save failed. Roll the retry record back so no request without a visible entry keeps retrying.
            try {
                rollbackRetryRecord(requestId, retryRecordId)
            } catch (rollbackError: Exception) {
                saveError.addSuppressed(rollbackError)
            }
            throw saveError
        }

        // Wipe the form immediately
        ThemedToast.show(this, "Sending friend request...")
        findViewById<EditText>(R.id.usernameInput).setText("")
        findViewById<EditText>(R.id.cidInput).setText("")
        findViewById<EditText>(R.id.pinBox1).setText("")
        findViewById<EditText>(R.id.pinBox2).setText("")
        findViewById<EditText>(R.id.pinBox3).setText("")
        findViewById<EditText>(R.id.pinBox4).setText("")
        findViewById<EditText>(R.id.pinBox5).setText("")
        findViewById<EditText>(R.id.pinBox6).setText("")
        findViewById<EditText>(R.id.pinBox7).setText("")
        findViewById<EditText>(R.id.pinBox8).setText("")
        findViewById<EditText>(R.id.pinBox9).setText("")
        findViewById<EditText>(R.id.pinBox10).setText("")
        scannedUsername = null

        // Hand the payload to TorService for background delivery
        TorService.sendFriendRequestInBackground(requestId, targetOnion, phase1Payload, applicationContext)

        if (isAutoMode) {
            // Auto mode - return to MainActivity on the requests tab
            val intent = Intent(this, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra("SHOW_REQUESTS_TAB", true)
            startActivity(intent)
            finish()
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        } else {
            // Refresh the pending requests list
            loadPendingFriendRequests()
        }
    } catch (e: Exception) {
        Log.e("AddFriend", "Phase 1 failed", e)
        ThemedToast.show(this, "Failed to send: ${e.message}")
        if (isAutoMode) {
            finish()
        }
    }
}
