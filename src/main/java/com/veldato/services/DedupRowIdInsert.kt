package com.veldato.services

import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.ReceivedId

/**
 * Dedup INSERT that records the nonce of a received friend request.
 */
private suspend fun dedupRowIdInsert(database: VeldaToDatabase, envelope: FriendRequestEnvelope): Long =
  database.receivedIdDao().insertReceivedId(
    ReceivedId(
      nonceHash = ReceivedId.friendRequestNonce(envelope.nonce),
      typeTag = "FRIEND_REQUEST",
      timestamp = System.currentTimeMillis(),
      processed = true
    )
  )
