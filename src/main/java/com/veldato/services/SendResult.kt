package com.veldato.services

/**
 * Per-peer result of sending a tracked op, carrying the peer's pubkey
 * hex so the caller can tell which peers accepted it.
 */
internal data class SendResult(
    val success: Boolean,
    val pubkeyHex: String
)
