package com.veldato.crypto

import android.content.Context
import android.util.Log
import app.security.TorManagerProvider
import app.security.TorManagerTask
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Runs the Tor client: starts Arti, seeds the three hidden services (messaging, friend requests,
 * voice) from the identity, waits for their hostnames and publishes them. Startup and shutdown
 * run one at a time on the manager's own thread.
 */
class TorManager(private val context: Context) {

    private val executor: ExecutorService by lazy { b(this) }

    @Volatile var isRunning: Boolean = false
        private set

    /** Starts Tor on the manager's thread. */
    fun start() = executor.execute(TorManagerTask(this, 0))

    /** Stops Tor on the manager's thread. */
    fun stop() = executor.execute(TorManagerTask(this, 1))

    /** Starts Tor and publishes the hidden services; true once all three are up. */
    @Synchronized
    fun startBlocking(): Boolean {
        val keyManager = KeyManager.getInstance(context)
        if (!keyManager.isInitialized()) {
            Log.w(TAG, "No identity yet; Tor not started")
            return false
        }
        val torDir = File(context.filesDir, "tor")
        if (!RustBridge.startArti(torDir.path)) return false
        val messaging = File(torDir, "messaging_hidden_service")
        val friendRequest = File(torDir, "friend_request_hidden_service")
        val voice = File(torDir, "voice_hidden_service")
        if (!keyManager.seedHiddenServiceDir(messaging, "messaging") ||
            !keyManager.seedHiddenServiceDir(friendRequest, "friend_req") ||
            !keyManager.seedHiddenServiceDir(voice, "voice")
        ) {
            Log.e(TAG, "Could not seed the hidden services")
            stopBlocking()
            return false
        }
        for (dir in listOf(messaging, friendRequest, voice)) {
            TorManagerProvider.waitForOnionHostname(provider, dir) ?: run { stopBlocking(); return false }
        }
        if (!RustBridge.startListeners(messaging.path, voice.path, keyManager.encryptionPublicKey) ||
            !RustBridge.startHiddenServiceListener(friendRequest.path)
        ) {
            stopBlocking()
            return false
        }
        isRunning = true
        return true
    }

    @Synchronized
    fun stopBlocking() {
        isRunning = false
        RustBridge.stopHiddenServiceListener()
        RustBridge.stopListeners()
        RustBridge.shutdownArti()
    }

    /** New circuits for new connections; false while Tor is not running. */
    fun rotateCircuits(): Boolean {
        if (!isRunning) return false
        RustBridge.sendNewnym()
        return true
    }

    companion object {
        private const val TAG = "TorManager"

        @JvmField
        @Volatile
        var instance: TorManager? = null

        private val provider = TorManagerProvider()

        @JvmStatic
        fun getInstance(context: Context): TorManager = provider.getTorManager(context)

        /** The manager's single worker thread, made on first use. */
        @JvmStatic
        fun b(manager: TorManager): ExecutorService = Executors.newSingleThreadExecutor { runnable ->
            Thread(runnable, "tor-manager").apply { isDaemon = true }
        }

        @JvmStatic
        fun runStartupLambda(manager: TorManager) {
            manager.startBlocking()
        }

        @JvmStatic
        fun runShutdownLambda(manager: TorManager) {
            manager.stopBlocking()
        }
    }
}
