/*
 * Answers a ping after a device-protection delay. It waits a jitter taken from dpGate, then asks
 * the inbox DAO to mark the pong sent with a 5000 ms cooldown. Next it builds the pong through
 * RustBridge and sends it to the contact's messaging onion address. Only a successful send leads
 * to an auto-download claim, and only a positive claim starts DownloadMessageService.
 */
package com.veldato.services

import android.util.Log
import com.veldato.crypto.RustBridge
import com.veldato.database.VeldaToDatabase
import com.veldato.utils.DeviceProtectionGate
import kotlinx.coroutines.delay

private suspend fun handleIncomingPingDpCooldown(
    dpGate: DeviceProtectionGate,
    database: VeldaToDatabase,
    pingId: String,
    contactId: Long?,
    service: TorService,
    senderName: String
) {
    val jitter = dpGate.calculateJitterMs()
    delay(jitter)
    val now = System.currentTimeMillis()
    val cooldownMs = 5000L
    val rowsClaimed = database.pingInboxDao().tryMarkPongSent(pingId, now, cooldownMs)
    // Zero rows means the DAO declined the mark, so no pong is built or sent for this ping.
    if (rowsClaimed == 0) {
        return
    }
    val pangPayloadDp = RustBridge.respondToPing(pingId, true, true)
    if (pangPayloadDp == null) {
        Log.e("TorService", "DP cooldown: Failed to create Pong for $pingId")
        return
    }
    // contactId must be non-null by this point, or this throws before anything is sent.
    val contactDp = database.contactDao().getContactById(contactId!!)
    val senderOnion = contactDp?.messagingOnion
    if (senderOnion == null || senderOnion.isBlank()) {
        Log.e("TorService", "DP cooldown: No onion address for contact $contactId")
        return
    }
    val pangSentDp = RustBridge.sendPongToListener(senderOnion, pangPayloadDp)
    if (pangSentDp) {
        val claimed =
            database.pingInboxDao().claimForAutoDownload(pingId, System.currentTimeMillis())
        if (claimed > 0) {
            DownloadMessageService.start(service, contactId, senderName, pingId, -1L)
        }
    } else {
        Log.w("TorService", "DP cooldown: Failed to send PONG for $pingId")
    }
}
