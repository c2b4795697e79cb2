package com.veldato.services

import android.content.Context
import android.util.Base64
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

    companion object {
        const val PIN_LENGTH = 10
    }
}
