/*
 * Builds the coroutine bodies for one voice call, each returned as a suspend lambda for the caller
 * to launch. The two loops run until their scope is cancelled, and the stats packet loop also
 * stops once the session leaves ACTIVE. The other two bodies send the call answer again and end
 * the call.
 */
package app.circuit

import android.util.Log
import com.veldato.voice.VoiceCallSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withTimeout

// Every 5 seconds takes a stats snapshot and builds its summary lines; the lines are not logged.
internal fun statsLogLoop(tracker: CallQualityTelemetry): suspend CoroutineScope.() -> Unit = {
    while (isActive) {
        // The delay comes before the first snapshot, so the first one is taken 5 seconds after
        // launch, and cancellation during the delay ends the loop.
        delay(5000L)
        val stats = tracker.snapshot()
        // The cast checks only that the value is a List, not the type of its elements.
        val streamPercents = stats.circuitDistribution as List<Double>
        // String.format uses the default locale, so 3.14159 becomes "3.14%" or "3,14%".
        val lateLine = " Late%: " + String.format("%.2f%%", stats.latePercent)
        val plcLine = " PLC%: " + String.format("%.2f%%", stats.plcPercent)
        val fecLine = " FEC Success%: " + String.format("%.2f%%", stats.fecSuccessPercent)
        val outOfOrderLine = " Out-of-Order%: " + String.format("%.2f%%", stats.outOfOrderPercent)
        val loadLine = String.format("%.1f%%", stats.cpuUsagePercent)
        Runtime.getRuntime().availableProcessors()
        (stats.perCircuitStats as List<CircuitSnapshot2>).forEachIndexed { index, stream ->
            val share = if (index < streamPercents.size) streamPercents[index] else 0.0
            // The share falls back to 0.0 when there are fewer percents than circuits, so 2
            // percents for 3 circuits gives the third circuit 0.0.
            val streamId = stream.circuitIndex
            val streamLateLine = " Late%: " + String.format("%.2f%%", stream.latePercent)
            val streamMissingLine = " Missing%: " + String.format("%.2f%%", stream.missingPercent)
            val streamPlcLine = " PLC%: " + String.format("%.2f%%", stream.plcPercent)
            val shareLine = String.format("%.1f%%", share)
        }
    }
}

/**
 * Sends the answer again from the keys and onions stored in info, with no new key exchange.
 */
internal fun resendCallAnswer(info: IncomingCallInfo, callId: String): suspend CoroutineScope.() -> Unit = {
    val sent = CallSignaling.sendCallAnswer(
        info.contactEd25519PublicKey,
        info.contactOnion,
        callId,
        info.ourEphemeralPublicKey,
        info.ourOnion,
        info.contactX25519PublicKey
    )
    if (!sent) {
        // A failure is only logged and the send is not retried.
        Log.w("VoiceCallManager", "Failed to re-send CALL_ANSWER for duplicate offer")
    }
}

// Runs the call cleanup with a 5 second limit, then always ends the call and cancels its scope.
internal fun endCallCleanup(session: VoiceCallSession, callId: String): suspend CoroutineScope.() -> Unit = {
    try {
        // On timeout, releaseCallResources is cancelled and a TimeoutCancellationException is
        // thrown, which the first catch handles before the general Exception clause.
        withTimeout(5000L) {
            session.releaseCallResources()
        }
    } catch (e: TimeoutCancellationException) {
        Log.w("VoiceCallSession", "Cleanup timed out after 5 seconds - forcing end")
    } catch (e: Exception) {
        Log.e("VoiceCallSession", "Error during call cleanup", e)
    } finally {
        // The finally block runs after success, timeout or error, so the state is set to ENDED and
        // onCallEnded is invoked if it is set.
        session.setState(CallState.ENDED)
        session.onCallEnded?.invoke(callId)
        try {
            session.callScope.cancel()
        } catch (e: Exception) {
            Log.w("VoiceCallSession", "Error cancelling call scope", e)
        }
    }
}

// Sends a stats packet every 500 ms while the call stays active.
internal fun statsPacketLoop(session: VoiceCallSession): suspend CoroutineScope.() -> Unit = {
    while (isActive && session.callState == CallState.ACTIVE) {
        // The state is checked before the delay, so one more packet can go out if the state
        // changes during the wait.
        delay(500L)
        session.sendStatsPacket()
    }
}
