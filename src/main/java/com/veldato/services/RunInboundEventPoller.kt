/*
 * Loops while the coroutine is active, blocking for up to 60 s per native poll to get a framed
 * inbound event. Each frame is a version byte, a kind byte and an eight-byte little-endian value,
 * followed by the payload. Every frame is dispatched on its own IO coroutine in serviceScope.
 * Ping, message and voice kinds get the header-prefixed payload, while the other kinds get the
 * bare payload.
 */
package com.veldato.services

import android.util.Log
import com.veldato.crypto.RustBridge
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

internal suspend fun TorService.runInboundEventPoller() {
    while (coroutineContext.isActive) {
        try {
            // A null result restarts the loop with no delay.
            val frame = RustBridge.pollIncomingEventBlocking(60000)
                ?: continue
            // The frame needs the full 10-byte header and version byte 1.
            if (frame.size < 10 || frame[0].toInt() != 1) {
                Log.e("TorService", "Dropping malformed inbound event frame (${frame.size} bytes)")
                continue
            }
            val kind = frame[1].toInt() and 0xFF
            // Kind 0 frames are skipped without logging.
            if (kind == 0) {
                continue
            }
            val now = ByteBuffer.wrap(frame, 2, 8).order(ByteOrder.LITTLE_ENDIAN).long
            val payload = frame.copyOfRange(10, frame.size)
            // Payload prefixed with the little-endian 64-bit value from the frame header
            val withConnectionId = InboundEventPollTask(payload, now)
            // The poller returns to polling at once, so the order in which handlers run across
            // frames is not guaranteed.
            serviceScope.launch(Dispatchers.IO) {
                when (kind) {
                    1 -> handleIncomingPing(withConnectionId() as ByteArray)
                    2 -> handleIncomingMessage(withConnectionId() as ByteArray)
                    3 -> handleIncomingVoiceMessage(withConnectionId() as ByteArray)
                    4 -> handleIncomingTap(payload)
                    5 -> {
                        friendRequestProcessingMutex.withLock {
                            handleIncomingFriendRequest(payload)
                        }
                    }
                    6 -> handleIncomingPong(payload)
                    7 -> processIncomingAckEvent(payload)
                    else -> Log.w("TorService", "Unknown inbound event kind=$kind")
                }
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so it ends the loop instead of being logged and retried.
            throw e
        } catch (e: Exception) {
            Log.e("TorService", "Unified inbound poll failed", e)
            // The one-second pause keeps a persistent failure from spinning.
            delay(1000)
        }
    }
}
