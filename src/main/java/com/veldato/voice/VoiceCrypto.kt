package com.veldato.voice

import com.veldato.crypto.RustBridge
import java.nio.ByteBuffer

/**
 * Call packet sealing: XChaCha20-Poly1305 under a circuit key, the nonce made of the call id and
 * the sequence number. The direction byte of the associated data (call id 16 ‖ seq 8 ‖ direction ‖
 * circuit) picks a key of its own, so the two sides never seal under one key and nonce.
 */
object VoiceCrypto {
    fun buildNonce(seq: Long, callIdBytes: ByteArray): ByteArray =
        ByteBuffer.allocate(24).put(callIdBytes, 0, 16).putLong(seq).array()

    fun encrypt(plain: ByteArray, key: ByteArray, nonce: ByteArray, aad: ByteArray): ByteArray =
        RustBridge.aeadEncrypt(plain, aad, nonce, directionKey(key, aad))

    fun decrypt(sealed: ByteArray, key: ByteArray, nonce: ByteArray, aad: ByteArray): ByteArray =
        RustBridge.aeadDecrypt(sealed, aad, nonce, directionKey(key, aad)) ?: throw IllegalStateException("Packet does not open")

    private fun directionKey(key: ByteArray, aad: ByteArray) = RustBridge.hmac(key, byteArrayOf(aad[24]))
}
