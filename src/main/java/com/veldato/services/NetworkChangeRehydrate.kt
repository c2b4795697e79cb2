package com.veldato.services

internal suspend fun TorService.rehydrateOnNetworkChange() {
    // Only rebind if it's been a while since last change
    val elapsed = System.currentTimeMillis() - lastNetworkChangeMs
    // Rebind only when the gate is not blocked, Tor is RUNNING and at least 45 s have passed since
    // the last change; a future timestamp gives negative elapsed, so no rebind.
    if (gate.isOpen() && torState == TorService.TorState.RUNNING && elapsed >= 45_000L) {
        rehydrator.requestRebind()
    }
}
