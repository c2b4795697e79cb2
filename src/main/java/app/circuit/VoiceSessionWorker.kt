/*
 * Performs one step of a VoiceCallSession's setup or upkeep, picked by a stage number: codec init,
 * audio start, native session creation or stats feedback. The stats step drains playback
 * statistics, feeds them to the circuit scheduler and sends them encrypted as a type-2 packet on a
 * chosen circuit. It then updates that circuit's success or failure record. It depends on
 * startAudio having created audioPlaybackManager first.
 */
package app.circuit

import android.media.AudioRecord
import android.util.Log
import com.veldato.crypto.RustBridge
import com.veldato.voice.VoiceCallSession
import java.nio.ByteBuffer

private const val TAG = "VoiceCallSession"

class VoiceSessionWorker(
    private val session: VoiceCallSession,
    private val stage: Int
) {
    /**
     * Stages 0 and 4 give the same step, as do 1 and 5; stage 2 and any unlisted value, negatives
     * included, create the native session.
     */
    fun run() = when (stage) {
        0 -> initCodecs()
        1 -> startAudio()
        2 -> createSessionStub()
        3 -> sendStats()
        4 -> initCodecs()
        5 -> startAudio()
        else -> createSessionStub()
    }

    private fun initCodecs() {
        session.opusCodec.initEncoder()
        session.opusCodec.initDecoder()
    }

    private fun startAudio() = session.run {
        // Each run builds new managers, replacing whatever the session held.
        audioCaptureManager = AudioCaptureManager(context, opusCodec)
        audioPlaybackManager = AudioPlaybackManager(context, opusCodec)
        audioCaptureManager.start()
        // Playback is bound to the recorder's session (0 when no recorder exists)
        val recorder: AudioRecord? = audioCaptureManager.audioRecord
        val sessionId = recorder?.audioSessionId ?: 0
        audioPlaybackManager.attachSession(sessionId)
        // A speaker setting stored before playback existed is applied once, then cleared.
        pendingSpeakerEnabled?.let {
            audioPlaybackManager.setSpeakerEnabled(it)
            pendingSpeakerEnabled = null
        }
    }

    private fun createSessionStub() = session.run {
        RustBridge.createVoiceSession(callId, contactVoiceOnion, numCircuits)
    }

    private fun sendStats(): Unit = session.run {
        try {
            val stats = audioPlaybackManager.drainStats()
            // Returning early here leaves pendingStats uncleared.
            if (stats.isEmpty()) return
            circuitScheduler.applyRates(stats)
            val statsPayload = buildStatsPayload(stats)
            val circuitId = circuitScheduler.selectCircuit()
            val key = circuitKeys[circuitId] ?: return
            // The post-increment sends the current value and advances the counter; a missing key
            // returns before this, so no number is used up.
            val seq = sendSeqNum++
            val nonce = crypto.buildNonce(seq, callIdBytes)
            // Associated data: call id, sequence number, direction, circuit
            val aad = ByteBuffer.allocate(26).apply {
                put(callIdBytes)
                putLong(seq)
                put(direction)
                put(circuitId.toByte())
            }.array()
            val encrypted = crypto.encrypt(statsPayload, key, nonce, aad)
            // The third argument is seq times 20, so seq 50 gives 1000; the final 2 is the value
            // IncomingPacketHandler routes to control handling.
            val ok = RustBridge.sendAudioPacket(
                callId,
                seq.toInt(),
                seq * 20,
                encrypted,
                circuitId,
                2
            )
            if (ok) {
                // The range check keeps the circuits index within 0 to 5.
                if (circuitId >= 0 && circuitId < 6) {
                    val circuit = circuitScheduler.circuits[circuitId]
                    circuit.sendFailures = 0
                    circuit.successCount += 1L
                }
                Log.d(TAG, "Sent stats feedback: $stats")
            } else {
                circuitScheduler.recordSendFailure(circuitId)
            }
            // Clearing runs after both success and failure, while holding the manager's lock.
            synchronized(audioPlaybackManager) {
                audioPlaybackManager.pendingStats.clear()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error sending stats packet", e)
        }
    }
}
