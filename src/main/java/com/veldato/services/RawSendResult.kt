package com.veldato.services

/**
 * Per-recipient result of a raw byte payload broadcast. Each result
 * carries the peer's pubkey hex so the caller can tell which peers
 * accepted the payload.
 */
internal data class RawSendResult(
    val success: Boolean,
    val pubkeyHex: String
)
