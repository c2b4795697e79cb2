package app.tor

import android.os.SystemClock
import android.util.Log
import coroutines.withTimeoutOrNull
import flow.first
import flow.stateFlowOf
import util.StringFormatter
import java.util.concurrent.atomic.AtomicInteger

/**
 * Gate for Tor transport operations. While it is closed, callers of [awaitOpen] wait until it opens or time out.
 */
class TransportGate {
    /**
     * The gate starts closed, so awaitOpen waits until the first open().
     */
    private val gateOpen = stateFlowOf(false)
    @Volatile private var closedAtMs: Long = 0L
    private val timeoutCount = AtomicInteger(0)
    /**
     * Stays "INIT" in timeout logs until close() is called.
     */
    @Volatile private var closeReason: String = "INIT"

    fun isOpen(): Boolean = gateOpen.value

    /**
     * Block all transport operations.
     */
    fun close(reason: String) {
        StringFormatter.logConcat("Closing transport gate (", reason, ") - blocking all Tor operations", "TransportGate")
        closeReason = reason
        // elapsedRealtime is monotonic, so changes to the wall clock don't skew closedAge.
        closedAtMs = SystemClock.elapsedRealtime()
        gateOpen.value = false
    }

    /**
     * Unblock all transport operations.
     */
    fun open() {
        // closeReason and closedAtMs are left as they are, so later timeout logs report the last
        // close.
        gateOpen.value = true
    }

    /**
     * Wait for the transport gate to open.
     *
     * @param timeoutMs Maximum time to wait for gate to open
     * @return true if gate opened within timeout, false if timeout
     */
    suspend fun awaitOpen(timeoutMs: Long): Boolean {
        if (gateOpen.value) return true  // Gate already open

        val stateSnapshot = SystemClock.elapsedRealtime()
        // closedAtMs is 0 if the gate was never closed, so this is time since boot.
        val closedAge = stateSnapshot - closedAtMs

        val result = withTimeoutOrNull(timeoutMs) {
            // Returns at once if the gate opened after the check above.
            gateOpen.first { it }  // Block until gate opens
        }

        if (result == null) {
            // Counts every timeout and is never reset.
            val timeouts = timeoutCount.incrementAndGet()
            val currentReason = closeReason
            // Age at the call plus the full wait: closed 2000 ms before, timeout 3000 gives 5000
            // ms.
            val closedDuration = closedAge + timeoutMs
            Log.w("TransportGate", "Gate timed out (${timeoutMs}ms). closeReason=$currentReason closedAge=${closedDuration}ms timeouts=$timeouts")
            return false
        }

        return true
    }

}
