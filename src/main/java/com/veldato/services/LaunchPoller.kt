package com.veldato.services

import android.util.Log
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Resilient periodic poller. Catches and logs block exceptions (rethrowing
 * CancellationException) then delays — the loop survives failures.
 */
internal suspend fun CoroutineScope.runPoller(name: String, intervalMs: Long, block: suspend () -> Unit) {
  while (isActive) {
    try {
      block()
    } catch (e: CancellationException) {
      // Rethrowing lets cancellation end the loop instead of being logged and retried.
      throw e
    } catch (e: Exception) {
      Log.e("TorService", "Error in $name poller", e)
    }
    // The delay follows every run, failed or not, so a failing block retries at the interval
    // instead of spinning.
    delay(intervalMs)
  }
}
