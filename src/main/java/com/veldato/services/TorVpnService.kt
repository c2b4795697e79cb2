/*
 * Runs a VPN interface whose default route captures the device's IPv4 traffic, after calling
 * TorService.ensureSocksProxyRunning2. Start and stop intents, revocation and destruction each
 * give a VpnServiceTask an opcode. The companion's task functions do the work on the service,
 * sharing establish and broadcastStatus as common steps. Status goes out as a broadcast limited to
 * this package, whose ACTIVE extra says whether the interface is open.
 */
package com.veldato.services

import android.content.Intent
import android.net.VpnService
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.util.Log

/**
 * VPN mode: a VPN interface whose traffic the app carries over Tor. Its steps run as
 * VpnServiceTask runnables on the main thread.
 */
class TorVpnService : VpnService() {
    private val handler = Handler(Looper.getMainLooper())
    private var vpnInterface: ParcelFileDescriptor? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Any intent other than ACTION_STOP counts as a start, including the null intent that a
        // START_STICKY restart delivers.
        val opcode = if (intent?.action == ACTION_STOP) 1 else 0
        handler.post(VpnServiceTask(this, opcode))
        return START_STICKY
    }

    override fun onRevoke() {
        handler.post(VpnServiceTask(this, 3))
    }

    override fun onDestroy() {
        // Runs at once instead of being posted, so the task finishes before the service is torn
        // down.
        VpnServiceTask(this, 3).run()
        super.onDestroy()
    }

    private fun establish(): Boolean {
        // An interface that is already open is kept, which is why a restart closes it first.
        if (vpnInterface != null) return true
        vpnInterface = Builder()
            .setSession("Veldato")
            .addAddress(VPN_ADDRESS, 32)
            .addRoute("0.0.0.0", 0)
            .addDisallowedApplication(packageName)
            .establish()
        // Builder.establish() returns null when VPN permission has not been granted, which leaves
        // the interface closed.
        return vpnInterface != null
    }

    private fun broadcastStatus() {
        sendBroadcast(Intent(ACTION_STATUS).setPackage(packageName).putExtra("ACTIVE", vpnInterface != null))
    }

    companion object {
        const val ACTION_STOP = "com.veldato.VPN_STOP"
        const val ACTION_STATUS = "com.veldato.VPN_STATUS"
        private const val VPN_ADDRESS = "10.66.0.2"

        @JvmStatic
        fun runStartupTask(service: TorVpnService) {
            TorService.ensureSocksProxyRunning2()
            if (!service.establish()) Log.w("TorVpnService", "VPN interface not established")
            runStatusUpdateTask(service)
        }

        @JvmStatic
        fun runShutdownTask(service: TorVpnService) {
            // Closing before the broadcast makes it report ACTIVE as false.
            runCleanupTask(service)
            runStatusUpdateTask(service)
            service.stopSelf()
        }

        @JvmStatic
        fun runRestartTask(service: TorVpnService) {
            runCleanupTask(service)
            runStartupTask(service)
        }

        @JvmStatic
        fun runCleanupTask(service: TorVpnService) {
            service.vpnInterface?.close()
            service.vpnInterface = null
        }

        @JvmStatic
        fun runStatusUpdateTask(service: TorVpnService) = service.broadcastStatus()
    }
}
