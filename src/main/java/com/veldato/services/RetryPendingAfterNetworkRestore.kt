package com.veldato.services

import android.util.Log

internal suspend fun TorService.retryPendingAfterNetworkRestore() {
    // CIRCUIT BREAKER ENFORCEMENT: Check state after backoff delay
    if (!gate.isOpen()) {
        // Gate still closed, defer to next restore cycle
        Log.w("TorService", "45s retry fired but gate still CLOSED — skipping retryAllPendingMessages")
        // Returning here skips both the taps and the flush; this function does not reschedule
        // itself.
        return
    }

    // Send delivery taps to all contacts
    sendTapsToAllContacts()

    // Taps have already gone out, so a flush error is only logged and never reaches the caller.
    try {
        val messageService = MessageService(this@retryPendingAfterNetworkRestore)
        messageService.flushNow(fromNetworkRestore = true, source = "network_restored")
    } catch (e: Exception) {
        Log.e("TorService", "Error checking pending messages after network restore", e)
    }
}
