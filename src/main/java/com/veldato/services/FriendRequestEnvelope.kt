package com.veldato.services

import android.util.Base64
import com.veldato.crypto.RustBridge
import java.security.MessageDigest

/**
 * A contact card sealed under the recipient's contact PIN, as a Phase 1 friend request carries it:
 * salt (16) ‖ nonce (24) ‖ XChaCha20-Poly1305 of the card under an Argon2id key of the PIN. The
 * nonce also names the request, so one that arrives twice is dropped.
 */
class FriendRequestEnvelope(private val salt: ByteArray, private val nonceBytes: ByteArray, private val sealed: ByteArray) {

    val nonce: String get() = Base64.encodeToString(nonceBytes, Base64.NO_WRAP)

    fun toBytes(): ByteArray = salt + nonceBytes + sealed

    /** The card, or null when pin is not the one it was sealed under. */
    fun open(pin: String): String? =
        RustBridge.aeadDecrypt(sealed, null, nonceBytes, RustBridge.passwordKey(pin, salt))?.toString(Charsets.UTF_8)

    companion object {
        fun build(pin: String, cardJson: String): FriendRequestEnvelope {
            val salt = RustBridge.randomBytes(16)
            val nonce = RustBridge.randomBytes(24)
            return FriendRequestEnvelope(salt, nonce, RustBridge.aeadEncrypt(cardJson.toByteArray(Charsets.UTF_8), null, nonce, RustBridge.passwordKey(pin, salt)))
        }

        fun fromBytes(bytes: ByteArray): FriendRequestEnvelope? =
            if (bytes.size <= 56) null else FriendRequestEnvelope(bytes.copyOfRange(0, 16), bytes.copyOfRange(16, 40), bytes.copyOfRange(40, bytes.size))

        /** The 32-character key that a contact PIN seals requests under (hex of its SHA-256, first 16 bytes). */
        fun pinKey(pin: String): String =
            MessageDigest.getInstance("SHA-256").digest(pin.toByteArray(Charsets.UTF_8)).copyOf(16).joinToString("") { "%02x".format(it) }
    }
}
