package com.veldato.services

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

// Sends the payload to every target in parallel on the IO dispatcher and waits for all results.
internal suspend fun CrdtGroupManager.broadcastTrackedOpToGroupResults(
    targets: List<SendTarget>,
    payload: ByteArray
): List<Boolean> = coroutineScope {
    // Results keep the order of targets; no targets gives an empty list.
    targets.map { target ->
        async(Dispatchers.IO) {
            // A throw here cancels the other sends and propagates to the caller.
            sendTrackedOp(target, payload)
        }
    }.awaitAll().map { it.success }
}
