package com.veldato.services

import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.ReceivedId

/**
 * Dedup INSERT that records the nonce of a received friend request.
 */
internal suspend fun dedupRowIdInsert(database: VeldaToDatabase, envelope: FriendRequestEnvelope): Long =
  database.receivedIdDao().insertReceivedId(
    ReceivedId(
      receivedId = ReceivedId.friendRequestNonce(envelope.nonce),
      idType = "FRIEND_REQUEST",
      receivedTimestamp = System.currentTimeMillis(),
      processed = true
    )
  )
