package com.veldato.services

import android.util.Log
import com.veldato.crypto.RustBridge
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.withPermit

/**
 * Sends [payload] with [wireType] to every target in parallel, bounded by
 * the broadcast semaphore. Errors are caught per recipient, so a failed
 * send to one peer does not affect the others. Returns one result per
 * target, in the order of [targets].
 */
private suspend fun CrdtGroupManager.broadcastRawResults(
    targets: List<RawTarget>,
    payload: ByteArray,
    wireType: Byte
): List<RawSendResult> = coroutineScope {
    // map keeps target order and awaitAll keeps it too, so result i belongs to targets[i].
    targets.map { t ->
        async(Dispatchers.IO) {
            // The permit caps how many sends run at once; the rest suspend until one is freed.
            broadcastSemaphore.withPermit {
                try {
                    RawSendResult(
                        success = RustBridge.sendMessageBlob(t.onion, payload, wireType),
                        pubkeyHex = t.pubkeyHex
                    )
                } catch (e: Exception) {
                    // Logs the wire type as two hex digits and only the first 8 id characters.
                    Log.e("CrdtGroupManager", "broadcastRaw 0x${"%02x".format(wireType)} failed for ${t.deviceIdHex.take(8)}", e)
                    RawSendResult(false, t.pubkeyHex)
                }
            }
        }
    }.awaitAll()
}
