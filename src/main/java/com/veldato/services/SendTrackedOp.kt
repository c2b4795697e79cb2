package com.veldato.services

import android.util.Log
import com.veldato.crypto.RustBridge
import kotlinx.coroutines.sync.withPermit

/**
 * Sends [payload] as a 0x30 blob to one target while holding a permit of
 * the broadcast semaphore.
 *
 * Errors are caught per recipient — a failed send to one peer must not
 * abort delivery to the rest.
 */
internal suspend fun CrdtGroupManager.sendTrackedOp(target: SendTarget, payload: ByteArray): SendResult {
    // Returning from inside withPermit still releases the permit before the result reaches the
    // caller.
    broadcastSemaphore.withPermit {
        return try {
            val ok = RustBridge.sendMessageBlob(target.onion, payload, 0x30.toByte())
            // A false return is only logged as a warning and reported as failure, never thrown.
            if (!ok) {
                Log.w("CrdtGroupManager", "sendMessageBlob returned false for ${target.displayName}")
            }
            SendResult(ok, target.pubkeyHex)
        } catch (e: Exception) {
            Log.e("CrdtGroupManager", "Failed to send CRDT op to ${target.deviceIdHex.take(8)}", e)
            SendResult(false, target.pubkeyHex)
        }
    }
}
