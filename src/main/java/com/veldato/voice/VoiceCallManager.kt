package com.veldato.voice

import android.content.Context
import android.util.Log
import app.circuit.CallSignalState
import app.circuit.CallState
import app.circuit.IncomingCallInfo
import app.circuit.PendingOutgoingCallInfo
import app.circuit.VoiceCallAdapter
import app.circuit.VoiceCallManagerProvider
import app.circuit.resendCallAnswer
import com.veldato.VoiceCallActivity
import com.veldato.crypto.KeyManager
import com.veldato.crypto.RustBridge
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.CallHistory
import com.veldato.database.entities.CallType
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The phone's calls: offers we made and wait an answer for, offers we got, and the one active
 * call. Signals from ProcessCallSignaling arrive here; a finished call goes to the call history.
 */
class VoiceCallManager(private val context: Context) {
    private val pendingOutgoing = ConcurrentHashMap<String, PendingOutgoingCallInfo>()
    private val incomingCalls = ConcurrentHashMap<String, IncomingCallInfo>()
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    @Volatile
    private var activeCall: VoiceCallSession? = null

    fun getActiveCall(): VoiceCallSession? = activeCall

    fun registerPendingOutgoingCall(
        callId: String,
        contactOnion: String,
        contactEd25519PublicKey: ByteArray,
        contactName: String?,
        ourEphemeralPublicKey: ByteArray,
        onAnswered: (ByteArray) -> Unit?,
        onRejected: (String) -> Unit?,
        onBusy: () -> Unit?,
        onTimeout: () -> Unit?,
    ) {
        pendingOutgoing[callId] = PendingOutgoingCallInfo(callId, contactOnion, contactEd25519PublicKey, contactName, ourEphemeralPublicKey, onAnswered, onRejected, onBusy, onTimeout)
    }

    /** Offers unanswered for CALL_TIMEOUT_MS time out. */
    fun checkPendingCallTimeouts() {
        val now = System.currentTimeMillis()
        pendingOutgoing.values.filter { now - it.timestamp >= CALL_TIMEOUT_MS }.forEach {
            if (pendingOutgoing.remove(it.callId) != null) it.onTimeout()
        }
    }

    /** A new offer rings (true); a repeated one gets the answer we sent again (false). */
    fun handleIncomingCallOffer(callId: String, callerOnion: String, callerPublicKey: ByteArray, callerName: String, ephemeralPublicKey: ByteArray): Boolean {
        val known = incomingCalls.putIfAbsent(callId, IncomingCallInfo(callId, callerOnion, callerPublicKey, callerName, ephemeralPublicKey))
            ?: return true
        if (known.state != CallSignalState.RINGING) scope.launch(block = resendCallAnswer(known, callId))
        return false
    }

    fun handleCallAnswer(callId: String, ephemeralPublicKey: ByteArray) {
        pendingOutgoing.remove(callId)?.onAnswered?.invoke(ephemeralPublicKey)
    }

    fun handleCallReject(callId: String, reason: String) {
        val pending = pendingOutgoing.remove(callId)
        if (pending != null) pending.onRejected(reason) else activeCall?.takeIf { it.callId == callId }?.end(reason, false)
    }

    fun handleCallBusy(callId: String) {
        pendingOutgoing.remove(callId)?.onBusy?.invoke()
    }

    /** The contact ended the call (CALL_END); an end for another call leaves the active one. */
    fun endCall(callId: String, reason: String) {
        activeCall?.takeIf { it.callId == callId }?.end(reason, false)
    }

    /** The callee accepts: our ephemeral key goes back in the answer, then the call runs. */
    suspend fun answerCall(
        callId: String,
        contactId: Long,
        contactName: String,
        contactOnion: String,
        contactEd25519PublicKey: ByteArray,
        contactX25519PublicKey: ByteArray,
        theirEphemeralPublicKey: ByteArray,
    ): Result<VoiceCallSession?> = runCatching {
        val info = incomingCalls[callId] ?: return Result.success(null)
        val (ourSecret, ourPublic) = RustBridge.x25519KeyPair(RustBridge.randomBytes(32))
        info.ourEphemeralPublicKey = ourPublic
        info.ourOnion = KeyManager.getInstance(context).getVoiceOnion() ?: ""
        info.contactX25519PublicKey = contactX25519PublicKey
        val session = VoiceCallSession(context, callId, contactId, contactName, contactOnion, contactX25519PublicKey, false)
        session.answerInfo = info
        session.onStateChanged = VoiceCallAdapter(this, 2)
        session.onCallEnded = VoiceCallAdapter(this, 3)
        activeCall = session
        if (!session.answerIncomingCall(theirEphemeralPublicKey, ourSecret)) {
            activeCall = null
            error("CALL_ANSWER was not delivered")
        }
        session
    }

    /** The caller's call once answered. */
    suspend fun startCall(
        callId: String,
        contactId: Long,
        contactName: String,
        contactVoiceOnion: String,
        contactX25519PublicKey: ByteArray,
        theirEphemeralPublicKey: ByteArray,
        ourEphemeralSecretKey: ByteArray,
        numCircuits: Int,
    ): Result<VoiceCallSession> = runCatching {
        val session = VoiceCallSession(context, callId, contactId, contactName, contactVoiceOnion, contactX25519PublicKey, true, numCircuits)
        session.onStateChanged = VoiceCallAdapter(this, 0)
        session.onCallEnded = VoiceCallAdapter(this, 1)
        activeCall = session
        if (!session.startOutgoingCall(theirEphemeralPublicKey, ourEphemeralSecretKey)) {
            activeCall = null
            error("Call keys missing")
        }
        session
    }

    private fun stateChanged(state: CallState) {
        val screen = VoiceCallActivity.activeInstance ?: return
        screen.runOnUiThread { screen.showCallState(state) }
    }

    /** A finished call: kept in the history with its duration, and its screen closes. */
    private fun callEnded(callId: String, type: CallType) {
        val session = activeCall?.takeIf { it.callId == callId } ?: return
        activeCall = null
        incomingCalls.remove(callId)
        val duration = if (session.startedAt > 0) (System.currentTimeMillis() - session.startedAt) / 1000 else 0
        scope.launch {
            try {
                VeldaToDatabase.getInstance(context, KeyManager.getInstance(context).getDatabasePassphrase()).callHistoryDao().insert(
                    CallHistory(contactId = session.contactId, contactName = session.contactName, callId = callId, timestamp = System.currentTimeMillis(), type = type, duration = duration)
                )
            } catch (e: Exception) {
                Log.e(TAG, "Failed to save call to history", e)
            }
        }
        VoiceCallActivity.activeInstance?.takeIf { it.callId == callId }?.let { it.runOnUiThread { it.finish() } }
    }

    companion object {
        private const val TAG = "VoiceCallManager"
        const val CALL_TIMEOUT_MS = 30_000L

        @JvmField
        @Volatile
        var instance: VoiceCallManager? = null
        private val provider = VoiceCallManagerProvider()

        @JvmStatic
        fun getInstance(context: Context): VoiceCallManager = provider.getOrCreateManager(context)

        /** Our outgoing call's state and end. */
        @JvmStatic
        fun handleCallState(manager: VoiceCallManager, state: CallState): Any = manager.stateChanged(state)

        @JvmStatic
        fun handleText(manager: VoiceCallManager, callId: String): Any = manager.callEnded(callId, CallType.OUTGOING)

        /** An answered incoming call's state and end. */
        @JvmStatic
        fun applyCallState(manager: VoiceCallManager, state: CallState): Any = manager.stateChanged(state)

        @JvmStatic
        fun applyText(manager: VoiceCallManager, callId: String): Any = manager.callEnded(callId, CallType.INCOMING)
    }
}
