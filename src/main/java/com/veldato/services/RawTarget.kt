package com.veldato.services

/**
 * Per-recipient target of a raw broadcast: the device's onion address
 * (the routing target for `sendMessageBlob`), its device id hex and its
 * pubkey hex.
 */
internal data class RawTarget(
    val onion: String,
    val deviceIdHex: String,
    val pubkeyHex: String
)
