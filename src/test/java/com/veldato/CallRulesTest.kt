/*
 * Runs three call rules on fresh objects, with no network and no screens. CircuitScheduler rests a
 * circuit after repeated send failures and logs the event in CallQualityTelemetry.
 * AudioPlaybackManager counts packets that arrive behind one already played, and does not play
 * them. qualityLevel turns late and concealed frame counts into a score from 0 to 5.
 */
package com.veldato

import app.circuit.AudioPlaybackManager
import app.circuit.CallQualityTelemetry
import app.circuit.CircuitScheduler
import app.circuit.CooldownReason
import com.veldato.voice.OpusCodec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAudioTrack

/** The rules a call rests on: circuit failover, late and replayed packets, the quality score. */
@RunWith(RobolectricTestRunner::class)
class CallRulesTest {

    @Test
    fun aCircuitFailingThreeSendsInARowRestsAndTheCallMovesToTheNextBest() {
        val telemetry = CallQualityTelemetry()
        val scheduler = CircuitScheduler(telemetry)
        // With no failures recorded yet, the first circuit chosen is 0.
        assertEquals(0, scheduler.selectCircuit())
        scheduler.recordSendFailure(0)
        scheduler.recordSendFailure(0)
        // Two failures in a row are not enough: circuit 0 is still chosen.
        assertEquals(0, scheduler.selectCircuit())
        scheduler.recordSendFailure(0)
        // The third failure in a row starts the cooldown with reason SEND_FAILURE, and telemetry
        // counts one cooldown event for circuit 0.
        assertEquals(CooldownReason.SEND_FAILURE, scheduler.circuits[0].lastCooldownReason)
        assertEquals(1, telemetry.circuit(0).cooldownEvents.get())
        val next = scheduler.selectCircuit()
        // The next choice is another circuit in tier L1ST, not the one resting.
        assertTrue(next != 0 && scheduler.tierByCircuit[next] == app.circuit.LinkLevel.L1ST)
    }

    @Test
    fun aPacketThatComesAfterALaterOneWasPlayedIsCountedLateAndNotPlayedAgain() {
        val codec = OpusCodec().apply { initEncoder(); initDecoder() }
        var written = 0
        // The listener runs on the audio thread, so written is read and updated under the test
        // instance's lock.
        ShadowAudioTrack.addAudioDataListener { _, data, _ -> synchronized(this) { written += data.size } }
        val playback = AudioPlaybackManager(RuntimeEnvironment.getApplication(), codec)
        playback.attachSession(0)
        val frame = codec.encode(ShortArray(OpusCodec.FRAME_SAMPLES) { (it * 40).toShort() })
        playback.enqueuePacket(frame, 2, 5)
        // FRAME_SAMPLES * 2 bytes is one frame of 16-bit samples, so this waits until exactly the
        // first packet has played.
        assertTrue(AppDriver.waitFor { synchronized(this) { written } == OpusCodec.FRAME_SAMPLES * 2 })
        // The same packet again and then one with the earlier 3, both behind 5, which has already
        // played.
        playback.enqueuePacket(frame, 2, 5)
        playback.enqueuePacket(frame, 2, 3)
        Thread.sleep(200)
        assertEquals(OpusCodec.FRAME_SAMPLES * 2, synchronized(this) { written })
        // 200 / 3 ≈ 66.67: two of the three packets enqueued under 2 are counted late.
        assertEquals(200.0 / 3, playback.drainStats()[2]!!, 0.01)
        playback.release()
    }

    @Test
    fun theQualityScoreFallsWithLateAndConcealedFrames() {
        fun level(late: Long, plc: Long) = CallQualityTelemetry().apply {
            totalFrames.set(100)
            lateFrames.set(late)
            plcFrames.set(plc)
        }.qualityLevel()
        // Every case has 100 frames, so each count is also a percentage: 1 late scores 5, 3 late
        // score 4, 3 late plus 6 concealed score 2, and 40 late score 0.
        assertEquals(5, level(1, 0))
        assertEquals(4, level(3, 0))
        assertEquals(2, level(3, 6))
        assertEquals(0, level(40, 0))
    }
}
