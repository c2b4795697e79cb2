package com.veldato.services

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import kotlinx.coroutines.launch

/**
 * Keeps the voice hidden service reachable during a call: each start makes sure Tor runs and
 * republishes the listeners when the voice service is down.
 */
class VoiceTorService : Service() {
    private val handler = Handler(Looper.getMainLooper())

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        handler.post(VpnServiceTask(this, 5))
        return START_NOT_STICKY
    }

    companion object {
        @JvmStatic
        fun runBackgroundTask(service: VoiceTorService) {
            val tor = TorService.instance
            if (tor == null || tor.torState != TorService.TorState.RUNNING) {
                TorService.ensureSocksProxyRunning2()
                return
            }
            tor.serviceScope.launch { requestListenerRestart(tor, "voice service check") }
        }
    }
}
