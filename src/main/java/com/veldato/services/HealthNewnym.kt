package com.veldato.services

import android.util.Log
import com.veldato.crypto.RustBridge

/**
 * Refreshes all circuits for hidden-service health; failures are logged.
 */
internal suspend fun sendHealthNewnym() {
  // Errors are only logged; the caller carries on either way.
  try {
    RustBridge.sendNewnym()
  } catch (e: Exception) {
    Log.e("TorService", "Health NEWNYM failed", e)
  }
}
