package com.veldato.services

import android.util.Log
import com.veldato.crypto.RustBridge

/**
 * Requests new Tor circuits; failures are logged.
 */
internal suspend fun sendCircuitNewnym() {
  // Errors are swallowed, so callers never learn whether NEWNYM succeeded.
  try {
    RustBridge.sendNewnym()
  } catch (e: Exception) {
    Log.e("TorService", "Circuit NEWNYM failed", e)
  }
}
