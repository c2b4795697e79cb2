/*
 * Decrypts one received voice packet with its circuit's key, updates the session telemetry, then
 * hands the plaintext to playback or control handling depending on packet type. Everything runs
 * inside session.run, so it reads the session's keys, crypto and managers directly. Any exception
 * is logged and dropped, so one bad packet never propagates to the caller.
 */
package app.circuit

import android.util.Log
import com.veldato.voice.VoiceCallSession
import java.nio.ByteBuffer

private const val TAG = "VoiceCallSession"

class IncomingPacketHandler(
    private val session: VoiceCallSession,
    private val circuitId: Byte,
    private val sequenceNumber: Int,
    private val payload: ByteArray,
    private val packetType: Byte
) {
    fun handle(): Unit = session.run {
        try {
            val key = circuitKeys[circuitId.toInt()]
            // A missing key returns from handle itself, because run is inline, so no telemetry is
            // counted.
            if (key == null) {
                Log.e(TAG, "No key for circuit ${circuitId.toInt()}")
                return
            }

            val seq = sequenceNumber.toLong()
            val nonce = crypto.buildNonce(seq, callIdBytes)
            // Incoming packets carry the peer's direction, the opposite of ours
            val opposite = (if (direction == 0.toByte()) 1 else 0).toByte()
            // The 26-byte buffer fits a 16-byte callIdBytes plus an 8-byte sequence number and two
            // single bytes; a longer id overflows and ends in the catch.
            val aad = ByteBuffer.allocate(26).apply {
                put(callIdBytes)
                putLong(seq)
                put(opposite)
                put(circuitId)
            }.array()

            val decrypted = crypto.decrypt(payload, key, nonce, aad)

            // Counters advance only after decryption returned, so packets that throw there are
            // never counted.
            telemetry.totalFrames.incrementAndGet()
            telemetry.circuit(circuitId.toInt()).framesReceived.incrementAndGet()
            // A sequence number below the highest seen so far means reordering
            if (telemetry.highestSeq >= 0L && seq < telemetry.highestSeq) {
                telemetry.outOfOrderFrames.incrementAndGet()
            }
            // With highestSeq 10, a packet with seq 7 counts as out of order and highestSeq stays
            // 10; the >= 0 check skips the first packet while highestSeq is still negative.
            telemetry.highestSeq = maxOf(telemetry.highestSeq, seq)

            // Type 1 is audio, type 2 is control.
            when (packetType.toInt()) {
                1 -> {
                    audioPlaybackManager.enqueuePacket(decrypted, circuitId, seq)
                }
                2 -> {
                    handleControlPacket(decrypted)
                }
                else -> {
                    Log.w(TAG, "Unknown packet type: $packetType")
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to process packet seq=$sequenceNumber circuit=$circuitId ptype=$packetType", e)
        }
    }
}
