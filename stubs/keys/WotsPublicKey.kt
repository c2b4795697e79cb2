package keys

/** Stand-in for Bouncy Castle's WOTS+ public key: one chain end per chain. */
class WotsPublicKey {
    var key: Array<ByteArray?>? = null
}
