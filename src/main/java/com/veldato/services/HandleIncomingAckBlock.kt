/*
 * Applies one incoming acknowledgement. The shared ackTracker first decides whether it is accepted
 * and which state the message is now in. The stored message's ping or delivered flags are then
 * updated, and a broadcast limited to this app's package carries the contact id so the UI can
 * refresh. The result reflects only the tracker's acceptance: database or broadcast failures are
 * logged and still return true.
 */
package com.veldato.services

import android.content.Intent
import android.util.Log
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.models.AckState

private const val TAG = "MessageService"

internal suspend fun MessageService.handleIncomingAckBlock(ackMessageId: String, ackType: String, contactId: Long): Boolean {
    try {
        val processed = MessageService.ackTracker.processAck(ackMessageId, ackType)
        // A rejected ACK touches neither the database nor the UI.
        if (!processed) {
            Log.w(TAG, "ACK rejected (invalid ordering or duplicate): $ackMessageId/$ackType")
            return false
        }
        val state = MessageService.ackTracker.getState(ackMessageId)
        try {
            val keyManager = KeyManager.getInstance(context)
            val database = VeldaToDatabase.getInstance(context, keyManager.getDatabasePassphrase())
            val dao = database.messageDao()
            val pingMessage = dao.getMessageByMessageId(ackMessageId)
            if (pingMessage == null) {
                Log.w(TAG, "Could not find message for ACK: $ackMessageId")
                // An accepted ACK whose message is not stored still counts as handled.
                return true
            }
            // PING_ACKED keeps the current status, while PONG_RECEIVED and DELIVERED overwrite it
            // with their own fixed codes; other states change nothing and send no broadcast.
            when (state) {
                AckState.PING_ACKED -> {
                    dao.updatePingDeliveredStatus(pingMessage.id, true, pingMessage.status)
                }
                AckState.PONG_RECEIVED -> {
                    dao.updatePingDeliveredStatus(pingMessage.id, true, 7)
                }
                AckState.DELIVERED -> {
                    dao.updateMessageDeliveredStatus(pingMessage.id, true, 2)
                }
                else -> {
                }
            }
            // Tell the UI to refresh for states that changed the stored message
            when (state) {
                AckState.PING_ACKED, AckState.PONG_RECEIVED, AckState.DELIVERED -> {
                    val broadcastIntent = Intent("com.veldato.MESSAGE_RECEIVED")
                    broadcastIntent.setPackage(context.packageName)
                    broadcastIntent.putExtra("CONTACT_ID", contactId)
                    context.sendBroadcast(broadcastIntent)
                }
                else -> {
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to update message state for ACK: $ackType on $ackMessageId", e)
        }
        return true
    } catch (e: Exception) {
        // Reached only if processAck or getState throws, so the ACK is reported as not handled.
        Log.e(TAG, "Error handling ACK: $ackType for message: $ackMessageId", e)
        return false
    }
}
