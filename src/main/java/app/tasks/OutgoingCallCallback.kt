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

/** What the offer's refusals share: its jobs stop, the chat may call again, and the call screen (if still this call's) is told. */
abstract class OutgoingCallEnd(protected val activity: ChatActivity, private val managerJob: Job, private val setupJob: Job, private val callId: String) {
    protected fun stop(): VoiceCallActivity? {
        managerJob.cancel()
        setupJob.cancel()
        activity.isInitiatingCall = false
        return VoiceCallActivity.activeInstance?.takeIf { it.callId == callId }
    }
}

/** Our offer was declined (the reason). */
class OutgoingCallJobsCallback(activity: ChatActivity, managerJob: Job, setupJob: Job, callId: String, private val mode: Int) :
    OutgoingCallEnd(activity, managerJob, setupJob, callId), (String) -> Unit {
    override fun invoke(reason: String) {
        stop()?.handleCallRejected(reason)
    }
}

/** Kind 0: the contact is busy; else nobody answered. */
class OutgoingCallStateCallback(activity: ChatActivity, managerJob: Job, setupJob: Job, callId: String, private val kind: Int) :
    OutgoingCallEnd(activity, managerJob, setupJob, callId), () -> Unit {
    override fun invoke() {
        val screen = stop() ?: return
        if (kind == 0) screen.handleCallBusy(activity.contactName) else screen.handleCallTimeout(activity.contactName)
    }
}
