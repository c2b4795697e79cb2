/*
 * Returns the summary string from the native Arti guard-state reset.
 */
package com.veldato.services

import com.veldato.crypto.RustBridge

internal fun resetArtiGuardStateSummary(): String = RustBridge.resetArtiGuardState()
