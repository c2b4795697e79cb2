/*
 * Accepts a pending friend request by sending the local user's own contact card back to the
 * sender. It reads the sender's stored card, builds the local card from KeyManager,
 * Kyber-encapsulates a secret against the sender's keys, and wraps card and ciphertext in a phase
 * 2 JSON that is signed and then encrypted for the sender's X25519 key. The encrypted bytes and a
 * record of the sender are saved through the activity before the original request is removed and
 * the background Tor send starts. Any Exception from any step ends in the single catch, which logs
 * and toasts, and no later step runs.
 */
package app.tasks

import android.util.Base64
import android.util.Log
import com.veldato.MainActivity
import com.veldato.crypto.KeyManager
import com.veldato.crypto.RustBridge
import com.veldato.models.ContactCard
import com.veldato.models.PendingFriendRequest
import com.veldato.services.TorService
import com.veldato.utils.ThemedToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import org.json.JSONObject as JsonBuilder

// Accepts a pending friend request by sending our signed Phase 2 contact card back to the sender
class AcceptFriendRequestJob(private val request: PendingFriendRequest, private val activity: MainActivity) {

    suspend fun run() {
        try {
            // If the stored card can't be parsed, the method returns with a toast before anything
            // is saved, so the request stays in the pending list.
            val senderCard = ContactCard.fromJson(request.contactCardJson)
            if (senderCard == null) {
                ThemedToast.show(activity, "Sender card malformed — cannot accept")
                return
            }

            val username = senderCard.displayName
            val friendRequestOnion = senderCard.friendRequestOnion
            val x25519PublicKey = senderCard.x25519PublicKey
            val x25519Base64 = Base64.encodeToString(x25519PublicKey, Base64.NO_WRAP)
            // An empty Kyber key becomes null, so encapsulation gets null and the saved record
            // leaves out kyber_public_key.
            val senderKyberKey = senderCard.kyberPublicKey.takeIf { it.isNotEmpty() }

            // 1. Build our ContactCard
            val keyManager = KeyManager.getInstance(activity)
            // A missing username, request onion, messaging onion or PIN throws into the catch
            // before anything is saved or sent. A blank voice onion is stored as an empty string,
            // and a missing invite token is generated and stored.
            val currentUsername = keyManager.getUsername() ?: throw Exception("Username not set")
            val myEncryptionKey = keyManager.encryptionPublicKey
            val myCard = ContactCard(
                displayName = currentUsername,
                ed25519PublicKey = keyManager.solanaPublicKey,
                x25519PublicKey = myEncryptionKey,
                kyberPublicKey = keyManager.kyberPublicKey,
                solanaAddress = keyManager.solanaAddress,
                friendRequestOnion = keyManager.getFriendRequestOnion() ?: throw Exception("FR onion not set"),
                messagingOnion = keyManager.getMessagingOnion() ?: throw Exception("Messaging onion not set"),
                voiceOnion = keyManager.getVoiceOnion()?.takeUnless { it.isBlank() } ?: "",
                contactPin = keyManager.getContactPin() ?: throw Exception("Contact PIN not set"),
                inviteToken = keyManager.getInviteToken() ?: keyManager.generateAndStoreInviteToken(),
                contactListCid = keyManager.deriveContactListCID(),
                timestamp = System.currentTimeMillis() / 1000
            )

            // 2. Kyber-encapsulate an outbound secret against the sender's Kyber key
            val sharedSecretRef = Ref.ObjectRef<ByteArray?>()
            // The task returns the ciphertext and writes the shared secret into the one-element
            // array, which is copied into sharedSecretRef so the secret can be saved in the record
            // later; a null ciphertext drops kyber_ciphertext from the phase 2 JSON.
            val kyberCiphertext = withContext(
                Dispatchers.IO
            ) { arrayOfNulls<ByteArray>(1).let { KyberEncapsulateTask(0, senderKyberKey, x25519PublicKey, it).run().also { _ -> sharedSecretRef.element = it[0] } } }

            // 3. Assemble Phase 2 JSON (contact_card + kyber_ciphertext + phase)
            val responseJson = JsonBuilder().apply {
                // Parsing myCard.toJson() nests the card as a JSON object rather than as an
                // escaped string.
                put("contact_card", JsonBuilder(myCard.toJson()))
                if (kyberCiphertext != null) put("kyber_ciphertext", kyberCiphertext)
                put("phase", 2)
            }.toString()

            // 4. Ed25519-sign the Phase 2 JSON
            val signBytes = RustBridge.signData(
                responseJson.toByteArray(Charsets.UTF_8),
                keyManager.getSigningKeyBytes()
            )

            // 5. Compose signed payload (ed25519_public_key + signature + signed_payload)
            val phase2Payload = JsonBuilder(responseJson).apply {
                // The outer object is rebuilt from responseJson, so it repeats the signed fields
                // at top level; signed_payload carries the exact UTF-8 bytes that were signed, so
                // a signature check doesn't depend on how the outer object is serialized.
                put("ed25519_public_key", Base64.encodeToString(keyManager.getSigningPublicKey(), Base64.NO_WRAP))
                put("signature", Base64.encodeToString(signBytes, Base64.NO_WRAP))
                put("signed_payload", Base64.encodeToString(
                    responseJson.toByteArray(Charsets.UTF_8),
                    Base64.NO_WRAP
                ))
            }.toString()

            // 6. Encrypt for the recipient's X25519 key
            val encryptedPayload = withContext(
                Dispatchers.IO,
                EncryptMessageCoroutine(phase2Payload, x25519PublicKey, null, 0) as suspend kotlinx.coroutines.CoroutineScope.() -> ByteArray
            )

            // 7. Persist the retry record
            val contactId = java.util.UUID.randomUUID().toString()
            // Holds the sender's details, not the local user's, plus the hybrid shared secret when
            // encapsulation produced one.
            val contactData = JsonBuilder().apply {
                put("username", username)
                put("friend_request_onion", friendRequestOnion)
                put("x25519_public_key", x25519Base64)
                if (senderKyberKey != null) put("kyber_public_key", Base64.encodeToString(senderKyberKey, Base64.NO_WRAP))
                sharedSecretRef.element?.let { put("hybrid_shared_secret", Base64.encodeToString(it, Base64.NO_WRAP)) }
            }.toString()

            // Uses the fresh UUID as requestId and a millisecond timestamp, while the card above
            // uses seconds.
            val placeholderContact = PendingFriendRequest(
                displayName = username,
                friendRequestOnion = friendRequestOnion,
                direction = "outgoing",
                status = "sending",
                timestamp = System.currentTimeMillis(),
                contactCardJson = contactData,
                requestId = contactId
            )

            // Runs before the request is removed and before the send starts, so if it throws, the
            // catch runs and the original request stays pending.
            activity.persistPhase2RetryRecord(contactId, friendRequestOnion, encryptedPayload, contactData, placeholderContact)

            activity.removePendingRequest(request)
            ThemedToast.show(activity, "Accepting request from $username...")
            // The list and both badges are refreshed only after removal so they no longer count
            // the accepted request.
            activity.setupRequestsList()
            activity.updateRequestsPillBadge()
            activity.updateFriendRequestBadge()

            // 8. Send the encrypted response in the background
            TorService.acceptFriendRequestInBackground(contactId, friendRequestOnion, encryptedPayload, activity.getApplicationContext())

            // Runs after the background send has only been started, not finished.
            activity.showContactsTab()

        } catch (e: Exception) {
            Log.e("MainActivity", "Phase 2 accept failed", e)
            ThemedToast.show(activity, "Failed to accept: ${e.message}")
        }
    }
}
