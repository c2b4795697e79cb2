package app.tasks

import com.goterl.lazysodium.utils.KeyPair
import com.veldato.database.entities.Contact
import kotlinx.coroutines.CoroutineScope

/** Sends the CALL_OFFER (this attempt) to the contact's voice onion; true when it was delivered. */
class CallOfferTask(
    private val contact: Contact,
    private val callId: String,
    private val keyPair: KeyPair,
    private val ourVoiceOnion: String,
    private val ourX25519PublicKey: ByteArray,
    private val attempt: Int,
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean =
        ContactSendTask(contact, callId, keyPair, ourVoiceOnion, ourX25519PublicKey).run() == true
}
