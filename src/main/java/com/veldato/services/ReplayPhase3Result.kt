package com.veldato.services

import com.veldato.crypto.RustBridge
import com.veldato.database.entities.PendingFriendRequest

/**
 * Sends the saved friend-request acceptance for the selected request and operation.
 */
fun replayPhase3Result(
    selected: Pair<PendingFriendRequest, ByteArray>,
    operationId: String
) = RustBridge.sendFriendRequestAcceptedTyped(
    selected.first.recipientOnion,
    selected.second,
    operationId
)
