/*
 * Runs one FriendRetryWorker call on Dispatchers.IO, suspending the caller until the worker's
 * blocking work finishes.
 */
package app.circuit

import app.tasks.FriendRetryWorker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CircuitSetupCoroutine(
    private val peerAddress: String,
    private val sharedKey: ByteArray,
    private val salt: ByteArray,
    private val port: Int,
    private val timeoutMs: Long
) {
    suspend operator fun invoke() = withContext(Dispatchers.IO) {
        // Constructor values are passed on as peerAddress to key, port to step and timeoutMs to
        // dbId.
        FriendRetryWorker(key = peerAddress, firstPayload = sharedKey, secondPayload = salt, step = port, dbId = timeoutMs)()
    }
}
