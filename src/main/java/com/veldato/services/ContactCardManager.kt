package com.veldato.services

import android.content.Context
import android.util.Base64
import com.veldato.crypto.KeyManager
import com.veldato.crypto.RustBridge
import java.security.SecureRandom

/** The contact card side of friend requests: the contact PIN and what it protects. */
class ContactCardManager(private val context: Context) {

    /** A new contact PIN: ten random digits, one per box of the add-friend form. */
    fun generateRandomPin(): String {
        val random = SecureRandom()
        return (1..PIN_LENGTH).map { '0' + random.nextInt(10) }.joinToString("")
    }

    /**
     * Seals text under a key derived from the PIN: Base64 of salt (16) | nonce (24) | ciphertext.
     */
    fun encryptWithPin(data: String, pin: String): String {
        val salt = RustBridge.randomBytes(16)
        val nonce = RustBridge.randomBytes(24)
        val sealed = RustBridge.aeadEncrypt(data.toByteArray(Charsets.UTF_8), null, nonce, RustBridge.passwordKey(pin, salt))
        return Base64.encodeToString(salt + nonce + sealed, Base64.NO_WRAP)
    }

    /**
     * A Phase 1 request for the owner of a friend-request onion: the envelope (Base64) sealed to
     * the X25519 form of that onion's Ed25519 key (recipientEd25519, Base64).
     */
    fun buildPhase1Payload(envelope: FriendRequestEnvelope, recipientEd25519: String): ByteArray {
        val recipientX25519 = RustBridge.ed25519ToX25519PublicKey(Base64.decode(recipientEd25519, Base64.NO_WRAP))
            ?: throw IllegalArgumentException("Not a friend address key")
        return RustBridge.encryptMessage(Base64.encodeToString(envelope.toBytes(), Base64.NO_WRAP), recipientX25519)
            ?: throw IllegalStateException("Sealing the request failed")
    }

    /** The envelope of a Phase 1 request sealed to our friend-request onion, or null. */
    fun openPhase1Payload(payload: ByteArray): FriendRequestEnvelope? {
        val text = RustBridge.decryptSealedMessage(payload, KeyManager.getInstance(context).getFriendRequestKeyBytes()) ?: return null
        val bytes = try { Base64.decode(text, Base64.NO_WRAP) } catch (e: IllegalArgumentException) { return null }
        return FriendRequestEnvelope.fromBytes(bytes)
    }

    companion object {
        const val PIN_LENGTH = 10
    }
}
