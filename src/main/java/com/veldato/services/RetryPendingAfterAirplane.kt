package com.veldato.services

import android.util.Log

internal suspend fun TorService.retryPendingAfterAirplane() {
    // CIRCUIT BREAKER ENFORCEMENT: Check state after backoff delay
    if (!gate.isOpen()) {
        Log.w("TorService", "45s retry (airplane) fired but gate still CLOSED — skipping")
        // Returning skips both the taps and the flush for this cycle.
        return
    }

    // Send delivery taps to all contacts
    sendTapsToAllContacts()

    try {
        val messageService = MessageService(this@retryPendingAfterAirplane)
        // Same flush as after a network restore; only the source tag differs.
        messageService.flushNow(fromNetworkRestore = true, source = "airplane_restored")
    } catch (e: Exception) {
        Log.e("TorService", "Error checking pending messages after airplane mode", e)
    }
}
