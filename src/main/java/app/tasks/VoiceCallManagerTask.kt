package app.tasks

import com.veldato.voice.VoiceCallManager
import kotlinx.coroutines.CoroutineScope

/** Watches the manager's unanswered offers for their timeout while the caller's screen lives. */
class VoiceCallManagerTask(private val manager: VoiceCallManager, private val kind: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = scope.pollCallTimeouts(manager)
}
