/*
 * Holds an outgoing call that is waiting for a reply, with the contact's keys, our ephemeral key
 * and one callback for each possible outcome.
 */
package app.circuit

data class PendingOutgoingCallInfo(
    val callId: String,
    val contactOnion: String,
    val contactEd25519PublicKey: ByteArray,
    val contactName: String?,
    val ourEphemeralPublicKey: ByteArray,
    val onAnswered: Function1<ByteArray, Unit?>,
    val onRejected: Function1<String, Unit?>,
    val onBusy: Function0<Unit?>,
    val onTimeout: Function0<Unit?>,
    val timestamp: Long = System.currentTimeMillis()
)
