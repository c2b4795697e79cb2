package ipfs

import java.io.File
import java.security.MessageDigest

/**
 * Stand-in for the IPFS node the app talks to (this machine has no IPFS network): content is kept
 * in a folder named by the system property `veldato.ipfs.dir` (default `<tmp>/veldato-ipfs`),
 * under its CIDv1 (raw codec, SHA-256), so app processes on one machine share it.
 */
class IpfsNode(private val dir: File = File(System.getProperty("veldato.ipfs.dir") ?: File(System.getProperty("java.io.tmpdir"), "veldato-ipfs").path)) {

    /** Stores the bytes and returns their CID. */
    fun add(bytes: ByteArray): String {
        val cid = cidOf(bytes)
        dir.mkdirs()
        File(dir, cid).writeBytes(bytes)
        return cid
    }

    /** The bytes under a CID, or null when no node has them. */
    fun cat(cid: String): ByteArray? = File(dir, cid).takeIf { it.isFile }?.readBytes()?.takeIf { cidOf(it) == cid }

    /** Drops the content of a CID. */
    fun unpin(cid: String) {
        File(dir, cid).delete()
    }

    companion object {
        private const val BASE32 = "abcdefghijklmnopqrstuvwxyz234567"

        /** "b" + base32 of version 1, raw codec, sha2-256 multihash. */
        fun cidOf(bytes: ByteArray): String {
            val digest = MessageDigest.getInstance("SHA-256").digest(bytes)
            val raw = byteArrayOf(0x01, 0x55, 0x12, 0x20) + digest
            val out = StringBuilder("b")
            var buffer = 0
            var bits = 0
            for (b in raw) {
                buffer = (buffer shl 8) or (b.toInt() and 0xFF)
                bits += 8
                while (bits >= 5) {
                    out.append(BASE32[(buffer shr (bits - 5)) and 31])
                    bits -= 5
                }
            }
            if (bits > 0) out.append(BASE32[(buffer shl (5 - bits)) and 31])
            return out.toString()
        }
    }
}
