package com.veldato.voice

import android.content.Context
import android.util.Log
import app.circuit.AudioCaptureManager
import app.circuit.AudioPlaybackManager
import app.circuit.CallQualityTelemetry
import app.circuit.CallSignalState
import app.circuit.CallSignaling
import app.circuit.CallState
import app.circuit.CircuitScheduler
import app.circuit.IncomingCallInfo
import app.circuit.IncomingPacketHandler
import app.circuit.RebuildCircuitCoroutine
import app.circuit.VoiceSessionWorker
import app.circuit.endCallCleanup
import app.circuit.statsLogLoop
import app.circuit.statsPacketLoop
import app.tasks.AsyncTaskLambda
import com.veldato.crypto.RustBridge
import java.nio.ByteBuffer
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * One call with one contact. Both sides derive a key per circuit from their ephemeral X25519
 * keys; Opus frames from the microphone go out sealed over the circuit the scheduler picks, and
 * received ones are opened and played. The caller's direction is 0, the callee's 1.
 */
class VoiceCallSession(
    val context: Context,
    @JvmField val callId: String,
    val contactId: Long,
    val contactName: String,
    val contactVoiceOnion: String,
    val contactX25519PublicKey: ByteArray,
    isOutgoing: Boolean,
    val numCircuits: Int = CIRCUITS,
) {
    val callIdBytes: ByteArray = ByteBuffer.allocate(16).apply {
        val uuid = runCatching { UUID.fromString(callId) }.getOrElse { UUID.nameUUIDFromBytes(callId.toByteArray()) }
        putLong(uuid.mostSignificantBits).putLong(uuid.leastSignificantBits)
    }.array()
    val direction: Byte = if (isOutgoing) 0 else 1
    val callScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    @Volatile
    var callState = CallState.IDLE
        private set
    var onStateChanged: ((CallState) -> Any?)? = null
    var onCallEnded: ((String) -> Any?)? = null

    /** The offer this callee answers; set by the manager before answerIncomingCall. */
    var answerInfo: IncomingCallInfo? = null
    var startedAt = 0L
        private set

    val telemetry = CallQualityTelemetry()
    @JvmField val circuitScheduler = CircuitScheduler(telemetry).also { it.rebuildCallback = { index: Int, epoch: Int -> onQualityStats(this, index, epoch) } }
    val circuitKeys = arrayOfNulls<ByteArray>(CIRCUITS)
    val crypto = VoiceCrypto
    var sendSeqNum = 0L
    val opusCodec = OpusCodec()
    lateinit var audioCaptureManager: AudioCaptureManager
    lateinit var audioPlaybackManager: AudioPlaybackManager
    var pendingSpeakerEnabled: Boolean? = null

    /** 0 (no signal) to 5 while the call is active. */
    val callQualityScore: Int
        get() = if (callState == CallState.ACTIVE) telemetry.qualityLevel() else 0

    fun setState(state: CallState) {
        callState = state
        onStateChanged?.invoke(state)
    }

    /** The caller's side once the answer came: the callee's ephemeral key and ours. */
    suspend fun startOutgoingCall(theirEphemeralPublicKey: ByteArray?, ourEphemeralSecretKey: ByteArray?): Boolean {
        setState(CallState.CONNECTING)
        deriveKeys(theirEphemeralPublicKey ?: return false, ourEphemeralSecretKey ?: return false)
        startMedia()
        return true
    }

    /** The callee's side: the answer goes to the caller, then the media starts. */
    suspend fun answerIncomingCall(theirEphemeralPublicKey: ByteArray?, ourEphemeralSecretKey: ByteArray?): Boolean {
        val info = answerInfo ?: return false
        setState(CallState.CONNECTING)
        deriveKeys(theirEphemeralPublicKey ?: return false, ourEphemeralSecretKey ?: return false)
        val sent = CallSignaling.sendCallAnswer(info.contactEd25519PublicKey, info.contactOnion, callId, info.ourEphemeralPublicKey, info.ourOnion, info.contactX25519PublicKey)
        if (!sent) return false
        info.state = CallSignalState.ANSWER_SENT
        startMedia()
        info.state = CallSignalState.ACTIVE
        return true
    }

    private fun deriveKeys(theirEphemeralPublicKey: ByteArray, ourEphemeralSecretKey: ByteArray) {
        val shared = RustBridge.x25519(ourEphemeralSecretKey, theirEphemeralPublicKey)
        for (i in circuitKeys.indices) circuitKeys[i] = RustBridge.deriveKey(shared + callIdBytes, "voice-circuit-$i")
    }

    private fun startMedia() {
        VoiceSessionWorker(this, 2).run()
        VoiceSessionWorker(this, 0).run()
        VoiceSessionWorker(this, 1).run()
        audioCaptureManager.onFrame = { sendAudioFrame(it) }
        startedAt = System.currentTimeMillis()
        setState(CallState.ACTIVE)
        callScope.launch(block = statsPacketLoop(this))
        callScope.launch(block = statsLogLoop(telemetry))
    }

    @Synchronized
    private fun sendAudioFrame(frame: ByteArray) {
        if (callState != CallState.ACTIVE) return
        val circuit = circuitScheduler.selectCircuit()
        val key = circuitKeys[circuit] ?: return
        val seq = sendSeqNum++
        val aad = ByteBuffer.allocate(26).put(callIdBytes).putLong(seq).put(direction).put(circuit.toByte()).array()
        val sealed = crypto.encrypt(frame, key, crypto.buildNonce(seq, callIdBytes), aad)
        if (RustBridge.sendAudioPacket(callId, seq.toInt(), seq * 20, sealed, circuit, 1)) {
            circuitScheduler.circuits[circuit].totalFramesSent++
            telemetry.circuit(circuit).framesSent.incrementAndGet()
        } else {
            circuitScheduler.recordSendFailure(circuit)
        }
    }

    /** A packet of this call from the contact's side. */
    fun receivePacket(circuitId: Int, seq: Int, packetType: Int, payload: ByteArray) {
        if (callState == CallState.ACTIVE) IncomingPacketHandler(this, circuitId.toByte(), seq, payload, packetType.toByte()).handle()
    }

    /** Synchronized with the audio sends, which share the circuit scheduler. */
    @Synchronized
    fun sendStatsPacket() = VoiceSessionWorker(this, 3).run()

    /** The peer's late-frame shares per circuit: count ‖ (circuit ‖ share as a double) each. */
    fun buildStatsPayload(stats: Map<Int, Double>): ByteArray =
        ByteBuffer.allocate(1 + 9 * stats.size).apply {
            put(stats.size.toByte())
            stats.forEach { (circuit, share) -> put(circuit.toByte()).putDouble(share) }
        }.array()

    @Synchronized
    fun handleControlPacket(payload: ByteArray) {
        val buffer = ByteBuffer.wrap(payload)
        val rates = LinkedHashMap<Int, Double>()
        repeat(buffer.get().toInt() and 0xFF) { rates[buffer.get().toInt()] = buffer.getDouble() }
        circuitScheduler.applyRates(rates)
    }

    /** Hangs up once: the contact is told (unless it ended the call), then everything is released. */
    fun end(reason: String, notifyPeer: Boolean) {
        synchronized(this) {
            if (callState == CallState.ENDING || callState == CallState.ENDED) return
            setState(CallState.ENDING)
        }
        callScope.launch {
            if (notifyPeer) AsyncTaskLambda(this@VoiceCallSession, contactX25519PublicKey, reason, 25).invoke(this)
            endCallCleanup(this@VoiceCallSession, callId).invoke(this)
        }
    }

    fun releaseCallResources() {
        if (::audioCaptureManager.isInitialized) audioCaptureManager.stop()
        if (::audioPlaybackManager.isInitialized) audioPlaybackManager.release()
        RustBridge.closeVoiceSession(callId)
    }

    companion object {
        private const val TAG = "VoiceCallSession"
        const val CIRCUITS = 6

        /** The scheduler asks for a circuit to be rebuilt (index, epoch). */
        @JvmStatic
        fun onQualityStats(session: VoiceCallSession, index: Int, epoch: Int) {
            Log.w(TAG, "Rebuilding circuit $index (epoch $epoch)")
            session.callScope.launch { RebuildCircuitCoroutine(session, index, epoch, null).invoke(this, null) }
        }
    }
}
