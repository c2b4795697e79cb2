package com.veldato.crypto

import com.goterl.lazysodium.Sodium
import com.goterl.lazysodium.SodiumAndroid
import org.bouncycastle.crypto.digests.SHA256Digest
import org.bouncycastle.crypto.digests.SHA3Digest
import org.bouncycastle.crypto.generators.HKDFBytesGenerator
import org.bouncycastle.crypto.params.HKDFParameters
import org.bouncycastle.pqc.crypto.mlkem.MLKEMExtractor
import org.bouncycastle.pqc.crypto.mlkem.MLKEMGenerator
import org.bouncycastle.pqc.crypto.mlkem.MLKEMParameters
import org.bouncycastle.pqc.crypto.mlkem.MLKEMPrivateKeyParameters
import org.bouncycastle.pqc.crypto.mlkem.MLKEMPublicKeyParameters
import arti.OnionNetwork
import java.io.File
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * The app's crypto and transport core. The crypto members are computed here with libsodium and
 * Bouncy Castle. The onion transport members run over Arti; on this machine, which has no Tor
 * network, over the loopback stand-in in stubs/arti.
 */
object RustBridge {

    private val sodium: Sodium by lazy { SodiumAndroid() }
    private val random = SecureRandom()

    /** A message sealed with the send chain, and the chain key that follows it. */
    class EncryptionResult(val ciphertext: ByteArray, val evolvedChainKey: ByteArray)

    /**
     * A message opened with the receive chain, the chain state that follows it, and the message keys of the counters it
     * skipped, by counter, for the messages that come later.
     */
    class DecryptionResult(val plaintext: String, val evolvedChainKey: ByteArray, val nextCounter: Long, val skippedKeys: Map<Long, ByteArray>)

    private const val MESSAGE_VERSION: Byte = 1
    private const val HEADER_SIZE = 9
    private const val NONCE_SIZE = 24
    private const val MAX_SKIPPED_MESSAGES = 1000

    /**
     * Seals one message with the key at messageCounter of the send chain. The ciphertext is
     * version (1) ‖ counter (8, big-endian) ‖ nonce (24) ‖ XChaCha20-Poly1305 of the message's
     * bytes (one per char), with the first nine bytes as associated data.
     */
    fun encryptMessageWithEvolution(message: String, chainKey: ByteArray, messageCounter: Long): EncryptionResult {
        val header = ByteBuffer.allocate(HEADER_SIZE).put(MESSAGE_VERSION).putLong(messageCounter).array()
        val nonce = randomBytes(NONCE_SIZE)
        val sealed = aeadEncrypt(message.toByteArray(Charsets.ISO_8859_1), header, nonce, messageKey(chainKey))
        return EncryptionResult(header + nonce + sealed, nextChainKey(chainKey))
    }

    /**
     * Opens a message with the receive chain, which stands at receiveCounter. A message further
     * on advances the chain to it; one from before (a replay, or a late one that
     * decryptSkippedMessage opens) or a changed one returns null.
     */
    fun decryptMessageWithEvolution(ciphertext: ByteArray, chainKey: ByteArray, receiveCounter: Long): DecryptionResult? {
        val counter = messageCounter(ciphertext) ?: return null
        if (counter < receiveCounter || counter - receiveCounter > MAX_SKIPPED_MESSAGES) return null
        var key = chainKey
        val skipped = LinkedHashMap<Long, ByteArray>()
        for (i in receiveCounter until counter) {
            skipped[i] = messageKey(key)
            key = nextChainKey(key)
        }
        val plain = decryptSkippedMessage(ciphertext, messageKey(key)) ?: return null
        return DecryptionResult(plain, nextChainKey(key), counter + 1, skipped)
    }

    /** The counter a message was sealed at, or null when it is no message of this version. */
    fun messageCounter(ciphertext: ByteArray): Long? =
        if (ciphertext.size < HEADER_SIZE + NONCE_SIZE || ciphertext[0] != MESSAGE_VERSION) null else ByteBuffer.wrap(ciphertext, 1, 8).long

    /** Opens a message with its own message key (one kept when the chain skipped its counter); null if changed. */
    fun decryptSkippedMessage(ciphertext: ByteArray, messageKey: ByteArray): String? {
        if (messageCounter(ciphertext) == null) return null
        val plain = aeadDecrypt(
            ciphertext.copyOfRange(HEADER_SIZE + NONCE_SIZE, ciphertext.size),
            ciphertext.copyOfRange(0, HEADER_SIZE),
            ciphertext.copyOfRange(HEADER_SIZE, HEADER_SIZE + NONCE_SIZE),
            messageKey
        ) ?: return null
        return String(plain, Charsets.ISO_8859_1)
    }

    /** Ed25519 signature; privateKey is libsodium's 64-byte secret key. */
    fun signData(data: ByteArray, privateKey: ByteArray): ByteArray {
        val signature = ByteArray(64)
        check(sodium.crypto_sign_detached(signature, null, data, data.size.toLong(), privateKey) == 0) { "signing failed" }
        return signature
    }

    fun verifySignature(data: ByteArray, signature: ByteArray, publicKey: ByteArray): Boolean =
        signature.size == 64 && publicKey.size == 32 &&
            sodium.crypto_sign_verify_detached(signature, data, data.size.toLong(), publicKey) == 0

    /** Seals a text to an X25519 public key (anonymous sender). */
    fun encryptMessage(plaintext: String, recipientX25519PublicKey: ByteArray): ByteArray? {
        val message = plaintext.toByteArray(Charsets.UTF_8)
        val sealed = ByteArray(message.size + 48)
        return if (sodium.crypto_box_seal(sealed, message, message.size.toLong(), recipientX25519PublicKey) == 0) sealed else null
    }

    /** Opens a ping sealed to this identity's X25519 key (the one the listeners run under). */
    fun decryptIncomingPing(pingWire: ByteArray): String? =
        KeyManager.instance?.let { decryptSealedMessage(pingWire, it.encryptionKeyBytes) }

    /** Opens a text sealed to our X25519 key by encryptMessage. */
    fun decryptSealedMessage(ciphertext: ByteArray, ourX25519PrivateKey: ByteArray): String? {
        if (ciphertext.size < 48) return null
        val message = ByteArray(ciphertext.size - 48)
        val ok = sodium.crypto_box_seal_open(message, ciphertext, ciphertext.size.toLong(), x25519PublicKey(ourX25519PrivateKey), ourX25519PrivateKey)
        return if (ok == 0) String(message, Charsets.UTF_8) else null
    }

    /** Boxes a text from our X25519 key to the recipient's: nonce (24) ‖ box, as decryptMessage opens it. */
    fun encryptMessageFrom(plaintext: String, recipientX25519PublicKey: ByteArray, ourPrivateKey: ByteArray): ByteArray? {
        val message = plaintext.toByteArray(Charsets.UTF_8)
        val nonce = randomBytes(NONCE_SIZE)
        val boxed = ByteArray(message.size + 16)
        return if (sodium.crypto_box_easy(boxed, message, message.size.toLong(), nonce, recipientX25519PublicKey, ourPrivateKey) == 0) nonce + boxed else null
    }

    /** Opens nonce (24) ‖ box from senderPublicKey to our X25519 key; null when it does not open. */
    fun decryptMessage(ciphertext: ByteArray, senderPublicKey: ByteArray, ourPrivateKey: ByteArray): String? {
        if (ciphertext.size < NONCE_SIZE + 16) return null
        val boxed = ciphertext.copyOfRange(NONCE_SIZE, ciphertext.size)
        val message = ByteArray(boxed.size - 16)
        val ok = sodium.crypto_box_open_easy(message, boxed, boxed.size.toLong(), ciphertext.copyOfRange(0, NONCE_SIZE), senderPublicKey, ourPrivateKey)
        return if (ok == 0) String(message, Charsets.UTF_8) else null
    }

    /**
     * Hybrid X25519 + ML-KEM-768 encapsulation to a peer: returns the 64-byte shared secret
     * followed by the ciphertext (an ephemeral X25519 public key ‖ the ML-KEM ciphertext).
     */
    fun hybridEncapsulate(peerX25519PublicKey: ByteArray, peerKyberPublicKey: ByteArray): ByteArray {
        val ephemeralPrivate = randomBytes(32)
        val ephemeralPublic = x25519PublicKey(ephemeralPrivate)
        val dh = x25519(ephemeralPrivate, peerX25519PublicKey)
        val kem = MLKEMGenerator(random).generateEncapsulated(MLKEMPublicKeyParameters(MLKEMParameters.ml_kem_768, peerKyberPublicKey))
        val secret = hybridSecret(dh, kem.secret, ephemeralPublic, kem.encapsulation)
        return secret + ephemeralPublic + kem.encapsulation
    }

    /** The receiving side of hybridEncapsulate: the same 64-byte secret, or null. */
    fun hybridDecapsulate(ciphertext: ByteArray, ourX25519PrivateKey: ByteArray, ourKyberSeed: ByteArray): ByteArray? {
        if (ciphertext.size <= 32) return null
        val ephemeralPublic = ciphertext.copyOfRange(0, 32)
        val kemCiphertext = ciphertext.copyOfRange(32, ciphertext.size)
        return try {
            val kemSecret = MLKEMExtractor(kyberPrivate(ourKyberSeed)).extractSecret(kemCiphertext)
            hybridSecret(x25519(ourX25519PrivateKey, ephemeralPublic), kemSecret, ephemeralPublic, kemCiphertext)
        } catch (e: Exception) {
            null
        }
    }

    private fun hybridSecret(dh: ByteArray, kem: ByteArray, ephemeral: ByteArray, kemCiphertext: ByteArray): ByteArray =
        MessageDigest.getInstance("SHA-512").digest("veldato-hybrid-v1".toByteArray() + dh + kem + ephemeral + kemCiphertext)

    // ---- key material, used by KeyManager and KeyChainManager ----

    fun randomBytes(size: Int): ByteArray = ByteArray(size).also { random.nextBytes(it) }

    /** HKDF-SHA256 of ikm under label. */
    fun deriveKey(ikm: ByteArray, label: String, size: Int = 32): ByteArray {
        val hkdf = HKDFBytesGenerator(SHA256Digest())
        hkdf.init(HKDFParameters(ikm, "veldato".toByteArray(), label.toByteArray()))
        return ByteArray(size).also { hkdf.generateBytes(it, 0, size) }
    }

    /** Ed25519 key pair from a 32-byte seed: (64-byte secret key, 32-byte public key). */
    fun ed25519KeyPair(seed: ByteArray): Pair<ByteArray, ByteArray> {
        val publicKey = ByteArray(32)
        val secretKey = ByteArray(64)
        check(sodium.crypto_sign_seed_keypair(publicKey, secretKey, seed) == 0) { "ed25519 keypair failed" }
        return secretKey to publicKey
    }

    /** X25519 key pair from a 32-byte seed: (private key, public key). */
    fun x25519KeyPair(seed: ByteArray): Pair<ByteArray, ByteArray> {
        val publicKey = ByteArray(32)
        val secretKey = ByteArray(32)
        check(sodium.crypto_box_seed_keypair(publicKey, secretKey, seed) == 0) { "x25519 keypair failed" }
        return secretKey to publicKey
    }

    fun x25519PublicKey(privateKey: ByteArray): ByteArray =
        ByteArray(32).also { check(sodium.crypto_scalarmult_base(it, privateKey) == 0) }

    fun x25519(privateKey: ByteArray, publicKey: ByteArray): ByteArray =
        ByteArray(32).also { check(sodium.crypto_scalarmult(it, privateKey, publicKey) == 0) { "x25519 failed" } }

    /** The ML-KEM-768 public key of the key pair a 64-byte seed makes. */
    fun kyberPublicKey(seed: ByteArray): ByteArray = kyberPrivate(seed).publicKey

    private fun kyberPrivate(seed: ByteArray) = MLKEMPrivateKeyParameters(MLKEMParameters.ml_kem_768, seed)

    /** The v3 onion address of an Ed25519 public key: base32(key ‖ checksum ‖ version) + ".onion". */
    fun onionAddress(ed25519PublicKey: ByteArray): String {
        val version = byteArrayOf(3)
        val sha3 = SHA3Digest(256)
        val prefix = ".onion checksum".toByteArray() + ed25519PublicKey + version
        sha3.update(prefix, 0, prefix.size)
        val digest = ByteArray(32).also { sha3.doFinal(it, 0) }
        return base32(ed25519PublicKey + digest.copyOfRange(0, 2) + version) + ".onion"
    }

    /** The Ed25519 public key that a v3 onion address names, or null when it is not one. */
    fun onionPublicKey(onion: String): ByteArray? {
        val name = onion.trim().lowercase().removeSuffix(".onion")
        if (name.length != 56) return null
        val alphabet = "abcdefghijklmnopqrstuvwxyz234567"
        val out = java.io.ByteArrayOutputStream()
        var buffer = 0
        var bits = 0
        for (c in name) {
            val value = alphabet.indexOf(c).takeIf { it >= 0 } ?: return null
            buffer = (buffer shl 5) or value
            bits += 5
            if (bits >= 8) {
                out.write((buffer shr (bits - 8)) and 0xFF)
                bits -= 8
            }
        }
        val key = out.toByteArray().copyOfRange(0, 32)
        return key.takeIf { onionAddress(it) == "$name.onion" }
    }

    /** The X25519 public key of the same curve point as an Ed25519 public key, or null. */
    fun ed25519ToX25519PublicKey(ed25519PublicKey: ByteArray): ByteArray? =
        ByteArray(32).takeIf { sodium.crypto_sign_ed25519_pk_to_curve25519(it, ed25519PublicKey) == 0 }

    /** The X25519 private key of a 64-byte Ed25519 secret key. */
    fun ed25519ToX25519PrivateKey(ed25519SecretKey: ByteArray): ByteArray =
        ByteArray(32).also { check(sodium.crypto_sign_ed25519_sk_to_curve25519(it, ed25519SecretKey) == 0) }

    /** Lower-case RFC 4648 base32 without padding. */
    fun base32(data: ByteArray): String {
        val alphabet = "abcdefghijklmnopqrstuvwxyz234567"
        val out = StringBuilder()
        var buffer = 0
        var bits = 0
        for (b in data) {
            buffer = (buffer shl 8) or (b.toInt() and 0xFF)
            bits += 8
            while (bits >= 5) {
                out.append(alphabet[(buffer shr (bits - 5)) and 31])
                bits -= 5
            }
        }
        if (bits > 0) out.append(alphabet[(buffer shl (5 - bits)) and 31])
        return out.toString()
    }

    /** XChaCha20-Poly1305 with a 32-byte key. */
    fun aeadEncrypt(plain: ByteArray, ad: ByteArray?, nonce: ByteArray, key: ByteArray): ByteArray {
        val out = ByteArray(plain.size + 16)
        check(sodium.crypto_aead_xchacha20poly1305_ietf_encrypt(out, null, plain, plain.size.toLong(), ad, (ad?.size ?: 0).toLong(), null, nonce, key) == 0) { "encrypt failed" }
        return out
    }

    fun aeadDecrypt(sealed: ByteArray, ad: ByteArray?, nonce: ByteArray, key: ByteArray): ByteArray? {
        if (sealed.size < 16) return null
        val out = ByteArray(sealed.size - 16)
        val ok = sodium.crypto_aead_xchacha20poly1305_ietf_decrypt(out, null, null, sealed, sealed.size.toLong(), ad, (ad?.size ?: 0).toLong(), nonce, key)
        return if (ok == 0) out else null
    }

    /** Argon2id key from a password and a 16-byte salt. */
    fun passwordKey(password: String, salt: ByteArray): ByteArray {
        val key = ByteArray(32)
        val pw = password.toByteArray(Charsets.UTF_8)
        check(sodium.crypto_pwhash(key, 32, pw, pw.size.toLong(), salt, 2, com.sun.jna.NativeLong(64L * 1024 * 1024), 2) == 0) { "password hashing failed" }
        return key
    }

    private fun messageKey(chainKey: ByteArray) = hmac(chainKey, byteArrayOf(1))

    private fun nextChainKey(chainKey: ByteArray) = hmac(chainKey, byteArrayOf(2))

    fun hmacSha512(key: ByteArray, data: ByteArray): ByteArray =
        Mac.getInstance("HmacSHA512").run {
            init(SecretKeySpec(key, "HmacSHA512"))
            doFinal(data)
        }

    fun hmac(key: ByteArray, data: ByteArray): ByteArray =
        Mac.getInstance("HmacSHA256").run {
            init(SecretKeySpec(key, "HmacSHA256"))
            doFinal(data)
        }

    // ---- onion transport (OnionTransport over Arti) ----

    /** How a friend-request delivery ended. */
    enum class FriendRequestSendResult { ACCEPTED, TRANSIENT_NETWORK, QUARANTINED, NO_TRANSPORT, REJECTED }

    /** This app's Tor client. */
    @JvmStatic
    val transport = OnionTransport(OnionNetwork())

    fun startArti(dataDir: String): Boolean = transport.startArti(dataDir)

    fun getBootstrapStatus(): Int = transport.getBootstrapStatus()

    fun getLastTorProofMs(): Long = transport.getLastTorProofMs()

    fun sendNewnym() = transport.sendNewnym()

    fun shutdownArti() = transport.shutdownArti()

    fun resetArtiGuardState(): String = transport.resetArtiGuardState()

    fun startListeners(messagingServiceDir: String, voiceServiceDir: String, ourX25519PublicKey: ByteArray): Boolean =
        transport.startListeners(messagingServiceDir, voiceServiceDir, ourX25519PublicKey)

    fun stopListeners() = transport.stopListeners()

    fun startHiddenServiceListener(friendRequestServiceDir: String): Boolean = transport.startHiddenServiceListener(friendRequestServiceDir)

    fun stopHiddenServiceListener() = transport.stopHiddenServiceListener()

    fun pollIncomingEventBlocking(timeoutMs: Long): ByteArray? = transport.pollIncomingEventBlocking(timeoutMs)

    fun sendMessageBlob(onionAddress: String, encryptedPayload: ByteArray, messageTypeByte: Byte): Boolean =
        transport.sendMessageBlob(onionAddress, encryptedPayload, messageTypeByte)

    fun sendPing(onionAddress: String, pingWire: ByteArray): Boolean = transport.sendPing(onionAddress, pingWire)

    fun sendTap(onionAddress: String, itemId: String): Boolean = transport.sendTap(onionAddress, itemId)

    fun respondToPing(pingId: String, approved: Boolean, consent: Boolean = false): ByteArray =
        transport.respondToPing(pingId, approved, consent)

    fun sendPongToListener(onionAddress: String, pongBytes: ByteArray): Boolean = transport.sendPongToListener(onionAddress, pongBytes)

    fun sendPongBytes(connectionId: Long, pongBytes: ByteArray): ByteArray? = transport.sendPongBytes(connectionId, pongBytes)

    fun closeConnection(connectionId: Long) = transport.closeConnection(connectionId)

    fun isConnectionAlive(connectionId: Long): Boolean = transport.isConnectionAlive(connectionId)

    fun sendAckOnConnection(connectionId: Long, itemId: String, ackType: String, senderX25519PublicKey: ByteArray): Boolean =
        transport.sendAckOnConnection(connectionId, itemId, ackType, senderX25519PublicKey)

    fun sendDeliveryAck(itemId: String, ackType: String, senderEd25519PublicKey: ByteArray, senderX25519PublicKey: ByteArray, onionAddress: String): Boolean =
        transport.sendDeliveryAck(itemId, ackType, senderEd25519PublicKey, senderX25519PublicKey, onionAddress)

    fun sendFriendRequestTyped(onionAddress: String, payload: ByteArray, attemptId: String): FriendRequestSendResult =
        transport.sendFriendRequest(onionAddress, 1, payload, attemptId)

    /** A call signal from senderX25519PublicKey to a voice onion. */
    fun sendHttpToVoiceOnion(onionAddress: String, signal: ByteArray, senderX25519PublicKey: ByteArray): Boolean =
        transport.sendVoiceSignal(onionAddress, signal, senderX25519PublicKey)

    /** Opens the call's circuits to the contact's voice onion. */
    fun createVoiceSession(callId: String, voiceOnion: String, numCircuits: Int): Boolean = transport.createVoiceSession(callId, voiceOnion, numCircuits)

    fun sendAudioPacket(callId: String, seq: Int, tsMs: Long, data: ByteArray, circuit: Int, packetType: Int): Boolean =
        transport.sendAudioPacket(callId, seq, tsMs, data, circuit, packetType)

    /** Replaces one circuit of the call with a new one; epoch counts its rebuilds. */
    fun rebuildVoiceCircuit(callId: String, circuit: Int, epoch: Int): Boolean = transport.rebuildVoiceCircuit(callId, circuit, epoch)

    fun closeVoiceSession(callId: String) = transport.closeVoiceSession(callId)

    fun sendFriendRequestAcceptedTyped(onionAddress: String, payload: ByteArray, attemptId: String): FriendRequestSendResult =
        transport.sendFriendRequest(onionAddress, 2, payload, attemptId)
}
