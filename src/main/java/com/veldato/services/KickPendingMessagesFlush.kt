package com.veldato.services

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Pending-queue flush on the IO dispatcher; failures are logged.
 */
internal suspend fun TorService.flushPendingInBackground(reason: String) {
  try {
    // The sent count is discarded; the flush runs on the IO dispatcher.
    withContext(Dispatchers.IO) { sentCountFlush(reason) }
  } catch (e: Exception) {
    Log.e("TorService", "Pending flush failed after $reason", e)
  }
}
