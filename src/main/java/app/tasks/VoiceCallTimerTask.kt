/*
 * Drives three repeating call-screen updates from one Runnable, picked by mode: connection
 * progress, elapsed call time and signal quality bars. Each run reposts itself on the activity's
 * handler, so modes 1 and 2 keep going until their callbacks are removed, while mode 0 stops by
 * itself.
 */
package app.tasks

import android.view.View
import com.veldato.VoiceCallActivity
import java.util.Locale

class VoiceCallTimerTask(private val activity: VoiceCallActivity, private val mode: Int) : Runnable {

    override fun run() {
            when (mode) {
                // Starting from 0, progress grows by 5 every 200 ms and stops once it reaches 90,
                // after 18 steps or about 3.6 s, or as soon as the bar is hidden.
                0 -> if (activity.connectionProgressBar.visibility == View.VISIBLE && activity.connectionProgressBar.progress < 90) {
                    activity.connectionProgressBar.progress += 5
                    activity.timerHandler.postDelayed(this, 200)
                }
                1 -> {
                    val now = System.currentTimeMillis()
                    // For example, 125000 ms since callStartTime gives 125 s, shown as 02:05.
                    val duration = ((now - activity.callStartTime) / 1000).toInt()
                    val minutes = duration / 60
                    val seconds = duration % 60
                    val durationText = String.format(Locale.US, "%02d:%02d", minutes, seconds)
                    activity.callTimerText.text = durationText

                    // Update notification with call duration
                    activity.updateOngoingCallNotification(durationText)

                    activity.timerHandler.postDelayed(this, 1000)
                }
                else -> {
                    // Get call quality score and update bars
                    val quality = activity.callManager.getActiveCall()?.callQualityScore ?: 0
                    activity.updateSignalQualityBars(quality)
                    activity.signalQualityHandler.postDelayed(this, 2000)
                }
            }
    }
}
