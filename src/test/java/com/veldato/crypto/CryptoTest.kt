/*
 * Checks the crypto layer end to end on two identities built from fixed seed phrases. A hybrid key
 * exchange yields one secret that feeds a mirrored pair of message chains. Messages sealed on one
 * chain must open on the other in any order, but only once and only unchanged. Signatures and
 * sealed boxes are tried with the wrong key and with altered data. Restoring from the same seed
 * must give the same keys and addresses, and the device password must guard the identity.
 */
package com.veldato.crypto

import com.veldato.PeerContext
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import android.util.Base64

@RunWith(RobolectricTestRunner::class)
class CryptoTest {
    private val app = RuntimeEnvironment.getApplication()
    private val seedA = "abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about"
    private val seedB = "legal winner thank year wave sausage worth useful legal winner thank yellow"

    /**
     * Builds each identity under its own PeerContext name and derives its keys from the seed
     * before returning it.
     */
    private fun identity(name: String, seed: String) =
        KeyManager(PeerContext(app, name), null).apply { initializeFromSeed(seed) }

    @Test
    fun twoIdentitiesShareAChainThatRefusesTamperingAndReplay() {
        val alice = identity("alice", seedA)
        val bob = identity("bob", seedB)

        // The encapsulation result holds the 64-byte shared secret first and the ciphertext after
        // it. Decapsulating that ciphertext with Bob's private keys must give the same secret
        // back.
        val sealed = RustBridge.hybridEncapsulate(bob.encryptionPublicKey, bob.kyberPublicKey)
        val secret = sealed.copyOfRange(0, 64)
        assertArrayEquals(secret, RustBridge.hybridDecapsulate(sealed.copyOfRange(64, sealed.size), bob.encryptionKeyBytes, bob.kyberKeyBytes))

        val aliceChain = KeyChainManager.newKeyChain(1, secret, alice.encryptionPublicKey, bob.encryptionPublicKey)
        // Both chains come from one secret, with different numbers and with the local and remote
        // keys swapped. So Alice's send chain must equal Bob's receive chain.
        val bobChain = KeyChainManager.newKeyChain(2, secret, bob.encryptionPublicKey, alice.encryptionPublicKey)
        assertEquals(aliceChain.sendChainKeyBase64, bobChain.receiveChainKeyBase64)

        var sendKey = Base64.decode(aliceChain.sendChainKeyBase64, Base64.NO_WRAP)
        var receiveKey = Base64.decode(bobChain.receiveChainKeyBase64, Base64.NO_WRAP)
        var receiveCounter = 0L
        // Each encryption uses the chain key evolved by the one before it and the message index as
        // its counter, so the ciphertexts sit at positions 0, 1 and 2.
        val sent = (0 until 3).map { i ->
            RustBridge.encryptMessageWithEvolution("\u0000hello $i", sendKey, i.toLong()).also { sendKey = it.evolvedChainKey }.ciphertext
        }
        // The first arrives last: the second and third are read first, the chain skipping ahead.
        val second = RustBridge.decryptMessageWithEvolution(sent[1], receiveKey, receiveCounter)!!
        assertEquals("\u0000hello 1", second.plaintext)
        receiveKey = second.evolvedChainKey
        receiveCounter = second.nextCounter
        val third = RustBridge.decryptMessageWithEvolution(sent[2], receiveKey, receiveCounter)!!
        assertEquals("\u0000hello 2", third.plaintext)
        // Once the chain has moved past message 2, the same ciphertext no longer decrypts, and
        // message 0 can't be read from the main chain either.
        assertNull("replay", RustBridge.decryptMessageWithEvolution(sent[2], third.evolvedChainKey, third.nextCounter))
        assertNull("late", RustBridge.decryptMessageWithEvolution(sent[0], third.evolvedChainKey, third.nextCounter))
        // Decrypting message 1 at counter 0 skipped position 0, and the key kept for it under
        // index 0 still opens the first message.
        assertEquals("\u0000hello 0", RustBridge.decryptSkippedMessage(sent[0], second.skippedKeys.getValue(0)))
        val tampered = sent[2].copyOf().also { it[it.size - 1] = (it[it.size - 1] + 1).toByte() }
        // The tampered copy is tried at the same key and counter where message 2 decrypted before,
        // so the null comes only from the changed last byte.
        assertNull("tampered", RustBridge.decryptMessageWithEvolution(tampered, receiveKey, receiveCounter))
    }

    @Test
    fun signaturesAndSealedMessagesOnlyOpenUnchanged() {
        val alice = identity("alice", seedA)
        val bob = identity("bob", seedB)
        val data = "phase 2 card".toByteArray()
        val signature = RustBridge.signData(data, alice.signingKeyBytes)
        assertTrue(RustBridge.verifySignature(data, signature, alice.signingPublicKey))
        assertFalse(RustBridge.verifySignature("phase 2 card!".toByteArray(), signature, alice.signingPublicKey))
        assertFalse(RustBridge.verifySignature(data, signature, bob.signingPublicKey))

        val boxed = RustBridge.encryptMessage("{\"phase\":2}", bob.encryptionPublicKey)!!
        assertEquals("{\"phase\":2}", RustBridge.decryptSealedMessage(boxed, bob.encryptionKeyBytes))
        assertNull(RustBridge.decryptSealedMessage(boxed, alice.encryptionKeyBytes))
    }

    @Test
    fun sameSeedGivesSameIdentityAndDevicePasswordGuardsIt() {
        val first = identity("phone1", seedA)
        // The restored phrase differs in letter case and spacing, yet must give the same keys and
        // addresses.
        val restored = identity("phone2", " Abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon  about ")
        assertArrayEquals(first.signingPublicKey, restored.signingPublicKey)
        assertEquals(first.solanaAddress, restored.solanaAddress)
        // The address Solana wallets give this seed on m/44'/501'/0'/0'.
        assertEquals("HAgk14JpMQLgt6rVgv7cBQFJWFto5Dqxi472uT3DKpqk", first.solanaAddress)
        assertEquals(first.torOnionAddress, restored.torOnionAddress)
        assertEquals(first.createFriendRequestOnion(), restored.createFriendRequestOnion())
        assertTrue(first.torOnionAddress.matches(Regex("[a-z2-7]{56}\\.onion")))
        assertEquals(first.messagingOnion, first.torOnionAddress)

        // rewrapSeed succeeds only when its first password is the current one. The first call
        // moves from the system password to a device password, after which the replaced password
        // no longer verifies.
        assertTrue(first.rewrapSeed(first.systemPassword, "correct horse", true))
        assertTrue(first.verifyDevicePassword("correct horse"))
        assertFalse(first.verifyDevicePassword("wrong horse"))
        assertFalse(first.rewrapSeed("wrong horse", "other", true))
        assertTrue(first.rewrapSeed("correct horse", "battery staple", true))
        assertFalse(first.verifyDevicePassword("correct horse"))
        assertTrue(first.verifyDevicePassword("battery staple"))

        val text = first.encryptMessageContent("stored message")
        assertEquals("stored message", first.decryptMessageContent(text))
        assertFalse(text.contains("stored"))
    }
}
