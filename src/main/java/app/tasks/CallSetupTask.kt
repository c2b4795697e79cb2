/*
 * Resends a call setup through ContactSendTask on a fixed 2 s rhythm. Each attempt is counted in a
 * shared Ref.IntRef, and the loop stops once 25 s have passed since startTimeMs or the scope is no
 * longer active. CallSetupTask wraps the loop as a suspend lambda and forwards its fields to it by
 * position.
 */
package app.tasks

import android.util.Log
import com.goterl.lazysodium.utils.KeyPair
import com.veldato.database.entities.Contact
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

suspend fun callSetupTask(
    k: Int,
    scope: CoroutineScope,
    startTimeMs: Long,
    callId: String,
    attemptCounter: Ref.IntRef,
    contact: Contact,
    callerKeypair: KeyPair,
    intent: String,
    encryptedPayload: ByteArray
) {
    // k only picks the log tag: 0 gives one tag, every other value gives the other.
    val tag = if (k == 0) "ChatActivity" else "MainActivity"
    if (!scope.isActive) return
    delay(2000) // Wait 2s before the first attempt
    while (true) {
        val elapsed = System.currentTimeMillis() - startTimeMs
        // Elapsed time is measured from startTimeMs, not from entry into this function. With
        // instant sends and startTimeMs set at call start, attempts land near 2, 4, … 24 s, about
        // twelve in all; slow sends mean fewer attempts.
        if (elapsed >= 25000) {
            Log.e(tag, "CALL_SETUP_TIMEOUT call_id=$callId elapsed_ms=$elapsed")
            break
        }
        attemptCounter.element++
        withContext(Dispatchers.IO) {
            ContactSendTask(contact, callId, callerKeypair, intent, encryptedPayload).run()
        }
        // Checking here lets a cancelled scope end the loop right after a send instead of waiting
        // out another delay.
        if (!scope.isActive) break
        delay(2000) // Wait 2s before next attempt
    }
}

/** The caller's offer sent again every 2 s until answered or 25 s have passed (launch block of callSetupTask). */
class CallSetupTask(
    private val startTimeMs: Long,
    private val callId: String,
    private val attemptCounter: Ref.IntRef,
    private val contact: Contact,
    private val callerKeypair: KeyPair,
    private val ourVoiceOnion: String,
    private val ourX25519PublicKey: ByteArray,
    private val k: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) =
        callSetupTask(k, scope, startTimeMs, callId, attemptCounter, contact, callerKeypair, ourVoiceOnion, ourX25519PublicKey)
}
