package com.veldato.services

import com.veldato.crypto.RustBridge
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Decrypt the encrypted ping wire bytes via RustBridge.
 */
internal suspend fun DownloadMessageService.DownloadCtx.decryptEncryptedPingWire(encryptedPingWire: ByteArray) =
    withContext(Dispatchers.IO) {
        // Runs on Dispatchers.IO so the native decrypt call stays off the caller's thread.
        RustBridge.decryptIncomingPing(encryptedPingWire)
    }
