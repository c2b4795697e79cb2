/*
 * Shuts down the listeners, then the hidden-service listener, through RustBridge.
 */
package com.veldato.services

import com.veldato.crypto.RustBridge

internal fun TorService.stopListenersForRestart() {
    RustBridge.stopListeners()
    RustBridge.stopHiddenServiceListener()
}
