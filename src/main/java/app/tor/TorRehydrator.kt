package app.tor

import android.util.Log
import coroutines.CoroutineScope
import coroutines.Signal
import coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * TorRehydrator runs the rebind action at most once at a time and no more than once every 5 seconds.
 */
class TorRehydrator(
    private val action: suspend () -> Unit,
    private val scope: CoroutineScope
) {

    private val inProgress = AtomicBoolean(false)
    private val lastAttemptMs = AtomicLong(0L)
    private var job: Signal? = null

    fun requestRebind() {
        // A new rebind starts unless one is running or ran recently; only then is a pending job cancelled
        if (inProgress.get()) return

        val now = System.currentTimeMillis()
        // Example: last attempt at 10000 ms, so a request at 14000 is dropped and one at 15000
        // runs.
        if (now - lastAttemptMs.get() < 5000) return

        job?.cancel(null)
        job = scope.launch { performRebind() }
    }

    private suspend fun performRebind() {
        // Two launched jobs can both pass the checks in requestRebind; only one gets past here.
        if (!inProgress.compareAndSet(false, true)) return

        try {
            // Stamped before the action runs, so failed attempts also start the 5-second window.
            lastAttemptMs.set(System.currentTimeMillis())
            action()
        } catch (e: Exception) {
            Log.e("TorRehydrator", "Rebind request failed: ${e.message}", e)
        } finally {
            inProgress.set(false)
        }
    }
}
