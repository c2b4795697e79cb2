/*
 * Waits debounceMs, then sends a NEWNYM request unless one was sent within cooldownMs.
 */
package com.veldato.services

import android.os.SystemClock
import android.util.Log
import com.veldato.crypto.RustBridge
import kotlinx.coroutines.delay

internal suspend fun TorService.requestNewnymDebounced(debounceMs: Long, cooldownMs: Long, reason: String) {
    delay(debounceMs)
    val now = SystemClock.elapsedRealtime()
    // For example, with last at 5000, now at 12000 and cooldown 10000, the gap is 7000, which is
    // under 10000, so the request is skipped.
    if (now - lastDebouncedNewnymMs < cooldownMs) return
    // The timestamp is set before sending, so a failed send still starts the cooldown.
    lastDebouncedNewnymMs = now
    try {
        RustBridge.sendNewnym()
    } catch (e: Throwable) {
        Log.w("TorService", "Debounced NEWNYM failed. reason=$reason", e)
    }
}
