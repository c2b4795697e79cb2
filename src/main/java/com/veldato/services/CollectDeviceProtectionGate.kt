/*
 * Watches the device protection gate's state flow. Each time it turns Granted, it drains the
 * queued pings and answers each one with a pong. A Denied state is only logged.
 */
package com.veldato.services

import android.util.Log
import com.veldato.utils.DeviceProtectionGate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal suspend fun collectDeviceProtectionGate(dpGate: DeviceProtectionGate, service: TorService) {
    // Collect gate state; pending pings are drained once access is granted
    dpGate.gateState.collect { gateState ->
        when (gateState) {
            is DeviceProtectionGate.GateState.Granted -> {
                val pendingPings = dpGate.drainPendingPings()
                for (pingData in pendingPings) {
                    // Each pong runs on its own IO coroutine in the service scope, so the
                    // collector is never held up by the jitter delay or network work inside
                    // sendDpPong.
                    service.serviceScope.launch(Dispatchers.IO) {
                        sendDpPong(dpGate, pingData, service)
                    }
                }
            }
            is DeviceProtectionGate.GateState.Denied -> {
                Log.w("TorService", "DP gate denied: ${gateState.reason}")
            }
            // Other states: nothing to do
            else -> {}
        }
    }
}
