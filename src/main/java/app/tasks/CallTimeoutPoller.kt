/*
 * Runs until its coroutine scope is cancelled, calling the voice call manager's pending call
 * timeout check after each one-second delay.
 */
package app.tasks

import com.veldato.voice.VoiceCallManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.pollCallTimeouts(voiceCallManager: VoiceCallManager) {
    while (isActive) {
        delay(1000) // Check every second
        voiceCallManager.checkPendingCallTimeouts()
    }
}
