package app.tasks

import com.goterl.lazysodium.utils.KeyPair
import com.veldato.database.entities.Contact
import com.veldato.database.entities.getX25519PublicKeyBytes
import app.circuit.CallSignaling

/**
 * Sends to the contact's voice onion, using the contact's X25519 key and our own public key.
 */
class ContactSendTask(val contact: Contact, val message: String, val keyPair: KeyPair?, val extra: String?, val data: ByteArray?) {
    suspend fun run(): Any? {
        val x25519PublicKey = contact.getX25519PublicKeyBytes()
        // A null voiceOnion or keyPair throws before any signal is sent.
        val voiceOnion = contact.voiceOnion!!
        // Only the public half of keyPair is passed on.
        val encryptedPackage = keyPair!!.publicKey.asBytes
        return CallSignaling.sendSignal(x25519PublicKey, voiceOnion, message, encryptedPackage, extra, data, 1)
    }
}
