package com.veldato.utils

import android.content.Context
import android.content.Intent
import com.veldato.DeviceProtectionUnlockActivity
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.security.SecureRandom

/**
 * Device protection: while it is on, pings from contacts are not answered until the user
 * authenticates on this phone. Pings that arrive meanwhile wait here; TorService answers them
 * once the gate is granted.
 */
class DeviceProtectionGate private constructor(private val context: Context) {

    sealed class GateState {
        object Locked : GateState()
        object Granted : GateState()
        data class Denied(val reason: String) : GateState()
    }

    data class PendingPing(val pingId: String, val contactId: Long)

    private val state = MutableStateFlow<GateState>(GateState.Locked)
    val gateState: StateFlow<GateState> = state
    private val pending = ArrayList<PendingPing>()
    private val random = SecureRandom()

    fun isEnabled(): Boolean =
        context.getSharedPreferences("security", Context.MODE_PRIVATE).getBoolean("device_protection_enabled", false)

    /** Holds a ping until the user authenticates, and asks for that authentication. */
    fun queuePing(pingId: String, contactId: Long) {
        synchronized(pending) {
            if (pending.none { it.pingId == pingId }) pending.add(PendingPing(pingId, contactId))
        }
        state.value = GateState.Locked
        val intent = Intent(context, DeviceProtectionUnlockActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    /** The waiting pings, each handed out once. */
    fun drainPendingPings(): List<PendingPing> = synchronized(pending) {
        val drained = ArrayList(pending)
        pending.clear()
        drained
    }

    /** A random wait of 0.5 to 3 s before a reply, so reply timing does not reveal the unlock. */
    fun calculateJitterMs(): Long = 500L + random.nextInt(2500)

    fun onAuthDenied(reason: String) {
        state.value = GateState.Denied(reason)
    }

    fun onAuthSuccess() {
        state.value = GateState.Granted
    }

    companion object {
        @Volatile
        private var instance: DeviceProtectionGate? = null

        @JvmStatic
        fun getInstance(context: Context): DeviceProtectionGate =
            instance ?: synchronized(this) {
                instance ?: DeviceProtectionGate(context.applicationContext).also { instance = it }
            }
    }
}
