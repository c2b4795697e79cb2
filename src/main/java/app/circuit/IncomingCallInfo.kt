package app.circuit

/** The callee's side of an offered call, kept so a repeated offer gets the same answer again. */
class IncomingCallInfo(
    val callId: String,
    val contactOnion: String,
    val contactEd25519PublicKey: ByteArray,
    val contactName: String,
    val theirEphemeralPublicKey: ByteArray,
) {
    var state = CallSignalState.RINGING
    var ourEphemeralPublicKey = ByteArray(0)
    var ourOnion = ""
    var contactX25519PublicKey = ByteArray(0)
}
