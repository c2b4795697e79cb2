package com.veldato.crypto

import android.content.Context
import android.util.Base64
import android.util.Log
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.ContactKeyChain

/**
 * The per-contact ratchet state. Both sides derive the same root from the secret they share;
 * one side's send chain is the other side's receive chain, chosen by the order of their X25519
 * public keys.
 */
object KeyChainManager {

    /** The contact's chain, or null when it has none or the lookup fails. */
    suspend fun getKeyChain(context: Context, contactId: Long): ContactKeyChain? = try {
        val keyManager = KeyManager.getInstance(context)
        VeldaToDatabase.getInstance(context, keyManager.getDatabasePassphrase())
            .contactKeyChainDao()
            .getKeyChainByContactId(contactId)
    } catch (e: Exception) {
        Log.e("KeyChainManager", "Failed to get key chain for contact $contactId", e)
        null
    }

    /**
     * Makes the contact's chain from the shared secret (the hybrid X25519 + ML-KEM secret, or the
     * X25519 secret alone); an existing chain is kept.
     */
    suspend fun initializeKeyChain(
        context: Context,
        contactId: Long,
        sharedSecret: ByteArray,
        ourX25519PublicKey: ByteArray,
        theirX25519PublicKey: ByteArray
    ): Boolean {
        val chain = newKeyChain(contactId, sharedSecret, ourX25519PublicKey, theirX25519PublicKey)
        val keyManager = KeyManager.getInstance(context)
        return VeldaToDatabase.getInstance(context, keyManager.getDatabasePassphrase())
            .contactKeyChainDao()
            .insertKeyChain(chain) != -1L
    }

    fun newKeyChain(contactId: Long, sharedSecret: ByteArray, ourX25519PublicKey: ByteArray, theirX25519PublicKey: ByteArray): ContactKeyChain {
        val root = RustBridge.deriveKey(sharedSecret, "root-key")
        val chainA = RustBridge.deriveKey(root, "chain-a")
        val chainB = RustBridge.deriveKey(root, "chain-b")
        val weAreFirst = compare(ourX25519PublicKey, theirX25519PublicKey) < 0
        fun b64(bytes: ByteArray) = Base64.encodeToString(bytes, Base64.NO_WRAP)
        return ContactKeyChain(
            contactId = contactId,
            rootKeyBase64 = b64(root),
            sendChainKeyBase64 = b64(if (weAreFirst) chainA else chainB),
            receiveChainKeyBase64 = b64(if (weAreFirst) chainB else chainA)
        )
    }

    private fun compare(a: ByteArray, b: ByteArray): Int {
        for (i in 0 until minOf(a.size, b.size)) {
            val d = (a[i].toInt() and 0xFF) - (b[i].toInt() and 0xFF)
            if (d != 0) return d
        }
        return a.size - b.size
    }
}
