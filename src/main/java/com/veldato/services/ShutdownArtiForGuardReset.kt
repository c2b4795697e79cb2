/*
 * Shuts down the native Arti client through the Rust bridge.
 */
package com.veldato.services

import com.veldato.crypto.RustBridge

internal fun shutdownArtiForGuardReset() {
    RustBridge.shutdownArti()
}
