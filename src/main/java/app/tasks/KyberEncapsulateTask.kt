package app.tasks

import android.util.Base64
import android.util.Log
import com.veldato.crypto.RustBridge

// Hybrid encapsulation: the first 64 bytes of the result go to headerHolder,
// the rest is returned as Base64. Kind 0 logs when the Kyber key is missing.

class KyberEncapsulateTask(private val kind: Int, private val remoteKyberPub: ByteArray?, private val localX25519Priv: ByteArray, private val headerHolder: Array<ByteArray?>) {
    /** @return ciphertext b64, or null when there is no usable Kyber key */
    suspend fun run(): String? {
        // A null or all-zero key is treated as absent and takes the X25519-only path.
        if (remoteKyberPub != null && remoteKyberPub.any { it.toInt() != 0 }) {
            val combined = RustBridge.hybridEncapsulate(localX25519Priv, remoteKyberPub)
            // copyOfRange throws if combined is under 64 bytes; e.g. 100 bytes give a 64-byte
            // header and 36-byte ciphertext.
            headerHolder[0] = combined.copyOfRange(0, 64)
            return Base64.encodeToString(combined.copyOfRange(64, combined.size), Base64.NO_WRAP)
        } else {
            if (kind == 0) Log.w("AddFriend", "Sender has no Kyber key - using legacy X25519-only mode")
            return null
        }
    }
}
