package app.tasks

import androidx.lifecycle.lifecycleScope
import com.veldato.ChatActivity
import com.veldato.VoiceCallActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Our offer was answered (the contact's ephemeral key): the answer task hands it to the call screen. */
class OutgoingCallCallback(
    private val activity: ChatActivity,
    private val callStartTime: Long,
    private val callId: String,
    private val managerJob: Job,
    private val setupJob: Job,
    private val mode: Int,
) : (ByteArray) -> Unit {
    override fun invoke(theirEphemeralPublicKey: ByteArray) {
        activity.lifecycleScope.launch { VoiceCallAnswerTask(callStartTime, callId, managerJob, setupJob, theirEphemeralPublicKey, activity, null, mode).invoke(this, null) }
    }
}

/** Our offer was declined (the reason): the offer stops and the call screen says so. */
class OutgoingCallJobsCallback(
    private val activity: ChatActivity,
    private val managerJob: Job,
    private val setupJob: Job,
    private val callId: String,
    private val mode: Int,
) : (String) -> Unit {
    override fun invoke(reason: String) {
        managerJob.cancel()
        setupJob.cancel()
        activity.isInitiatingCall = false
        VoiceCallActivity.activeInstance?.takeIf { it.callId == callId }?.handleCallRejected(reason)
    }
}

/** Kind 0: the contact is busy; else nobody answered. The offer stops and the call screen says so. */
class OutgoingCallStateCallback(
    private val activity: ChatActivity,
    private val managerJob: Job,
    private val setupJob: Job,
    private val callId: String,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        managerJob.cancel()
        setupJob.cancel()
        activity.isInitiatingCall = false
        val screen = VoiceCallActivity.activeInstance?.takeIf { it.callId == callId } ?: return
        if (kind == 0) screen.handleCallBusy(activity.contactName) else screen.handleCallTimeout(activity.contactName)
    }
}
