package hashing

import crypto.HashDigest
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers
import org.bouncycastle.crypto.Digest
import org.bouncycastle.crypto.Xof
import org.bouncycastle.crypto.digests.SHA256Digest
import org.bouncycastle.crypto.digests.SHA512Digest
import org.bouncycastle.crypto.digests.SHAKEDigest

// Stand-ins for Bouncy Castle's XMSS/WOTS+ internals (package-private there): the hash address
// and its builder, the digest factory and the keyed hash functions.

/** Where a hash sits in the tree; fields as XMSS's OTS hash address. */
class AddressBuilder(@Suppress("UNUSED_PARAMETER") type: Int) {
    var layerAddress: Int = 0
    var treeAddress: Long = 0
    var otsAddress: Int = 0
    var chainAddress: Int = 0
    var hashAddress: Int = 0
    var keyAndMask: Int = 0
}

class HashAddress(builder: AddressBuilder) {
    val layerAddress = builder.layerAddress
    val treeAddress = builder.treeAddress
    val otsAddress = builder.otsAddress
    val chainAddress = builder.chainAddress
    val hashAddress = builder.hashAddress
    val keyAndMask = builder.keyAndMask

    /** The 32-byte big-endian encoding XMSS hashes. */
    fun toBytes(): ByteArray = java.nio.ByteBuffer.allocate(32)
        .putInt(layerAddress).putLong(treeAddress).putInt(0)
        .putInt(otsAddress).putInt(chainAddress).putInt(hashAddress).putInt(keyAndMask).array()
}

/** Where key material comes from; only the type is named. */
interface HashSource

object DigestFactory {
    fun create(digest: HashDigest): Digest = when (digest) {
        NISTObjectIdentifiers.id_sha512 -> SHA512Digest()
        NISTObjectIdentifiers.id_shake128 -> SHAKEDigest(128)
        NISTObjectIdentifiers.id_shake256 -> SHAKEDigest(256)
        else -> SHA256Digest()
    }
}

/** XMSS's keyed hash functions: H(toBytes(type, n) ‖ key ‖ input). */
class KeyedHash {
    var digest: Digest? = null
    var size: Int = 0

    fun compute(type: Int, key: ByteArray, input: ByteArray): ByteArray {
        val d = digest!!
        val prefix = arrays.ByteTools.toBigEndian(size, type)
        d.update(prefix, 0, prefix.size)
        d.update(key, 0, key.size)
        d.update(input, 0, input.size)
        val out = ByteArray(size)
        if (d is Xof) d.doFinal(out, 0, size) else d.doFinal(out, 0)
        return out
    }

    /** The PRF: the keyed hash of type 3. */
    fun derive(key: ByteArray, address: ByteArray): ByteArray = compute(3, key, address)
}
