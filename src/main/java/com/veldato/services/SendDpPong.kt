/*
 * Answers one queued device protection ping. After a jittered delay it builds an approved pong
 * through the native bridge. It then claims the ping in the ping inbox with a 5-second cooldown
 * and sends the pong to the contact's messaging onion. If sending succeeds, it claims the ping for
 * auto-download and starts the download service. Every failure is logged or ends the attempt
 * silently, and it is not retried here.
 */
package com.veldato.services

import android.util.Log
import com.veldato.crypto.KeyManager
import com.veldato.crypto.RustBridge
import com.veldato.database.VeldaToDatabase
import com.veldato.utils.DeviceProtectionGate
import kotlinx.coroutines.delay

internal suspend fun sendDpPong(
    dpGate: DeviceProtectionGate,
    ping: DeviceProtectionGate.PendingPing,
    service: TorService
) {
    try {
        val delayMs = dpGate.calculateJitterMs()
        ping.pingId
        delay(delayMs)

        val pongBytes = RustBridge.respondToPing(
            pingId = ping.pingId,
            approved = true,
            consent = true
        )

        if (pongBytes == null) {
            Log.e("TorService", "DP: Failed to create Pong for ${ping.pingId}")
            return
        }

        val dbPassphrase = KeyManager.getInstance(service).getDatabasePassphrase()
        val database = VeldaToDatabase.getInstance(service, dbPassphrase)
        // The claim happens after the pong is built but before it is sent, so a result of zero
        // means another attempt holds the ping and nothing is sent.
        val claimed = database.pingInboxDao().tryMarkPongSent(
            pingId = ping.pingId,
            now = System.currentTimeMillis(),
            cooldownMs = 5000L
        )
        if (claimed == 0) {
            ping.pingId
            return
        }
        val contact = database.contactDao().getContactById(ping.contactId)
        val listenerOnion = contact?.messagingOnion

        if (listenerOnion.isNullOrBlank()) {
            Log.e("TorService", "DP: No onion address for contact ${ping.contactId}")
            return
        }

        val sent = RustBridge.sendPongToListener(listenerOnion, pongBytes)

        if (sent) {
            ping.pingId
            // Claim the ping for auto-download so the download is started only once.
            val claimedForAutoDl = database.pingInboxDao().claimForAutoDownload(
                pingId = ping.pingId,
                now = System.currentTimeMillis()
            )
            if (claimedForAutoDl > 0) {
                // Falls back to the nickname and then to "Unknown" when the contact or its display
                // name is missing.
                val contactName = contact?.displayName ?: contact?.nickname ?: "Unknown"
                DownloadMessageService.start(
                    context = service,
                    contactId = ping.contactId,
                    contactName = contactName,
                    pingId = ping.pingId,
                    pingTimestamp = -1L,
                )
            }
        } else {
            Log.w("TorService", "DP: Failed to send PONG via listener for ${ping.pingId}")
        }

    } catch (e: Exception) {
        Log.e("TorService", "DP: Error sending PONG for ${ping.pingId}", e)
    }
}
