package com.veldato.services

/**
 * Per-recipient send target: the onion address to route to, the
 * human-readable label used in logs, the device id hex and the pubkey hex.
 */
internal data class SendTarget(
    val onion: String,
    val displayName: String,
    val deviceIdHex: String,
    val pubkeyHex: String
)
