/*
 * Polls Tor and network state in a loop until the calling coroutine is cancelled, updating the
 * main screen's status dot colour and status label. Each 400 ms tick redraws the label, and every
 * fifth tick (about every 2 s) works out a fresh status from TorService state, validated
 * connectivity and RustBridge's last Tor-proof time. The chosen status is kept in lastStatus so
 * the ticks in between can animate it.
 */
package app.tasks

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.TextView
import com.veldato.MainActivity
import com.veldato.crypto.RustBridge
import com.veldato.services.TorService
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import org.veldato.R

/**
 * Continuous Tor status dot + text poll.
 */
suspend fun MainActivity.TorStatusPoller() {
    // Starts empty, but counter 0 passes the every-fifth-tick check, so the first tick always
    // computes a status before any text is shown.
    var lastStatus = ""
    var animationCounter = 0

    while (currentCoroutineContext().isActive) {
        // Views are looked up on every tick and used only through safe calls, so a missing view
        // skips just its own update.
        val statusDot = findViewById<View>(R.id.torStatusDot)
        val statusText = findViewById<TextView>(R.id.torStatusText)

        // Status is refreshed every fifth tick; the text animates on every tick
        if (animationCounter % 5 == 0) {
            val status = when (TorService.getCurrentTorState()) {
                TorService.TorState.RUNNING -> {
                    val connectivityManager = getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                    val activeNetwork = connectivityManager?.activeNetwork
                    val capabilities = connectivityManager?.getNetworkCapabilities(activeNetwork)
                    // Only a validated network counts as internet, so a network that is connected
                    // but not validated shows as red Offline.
                    val hasInternet = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) == true

                    // 3-state model with proof-of-Tor gating
                    val lastProof = try {
                        // If the native call throws, the proof time is taken as 0, which never
                        // counts as fresh.
                        RustBridge.getLastTorProofMs()
                    } catch (_: Exception) { 0L }
                    val lastNetChange = TorService.getLastNetworkChangeMs()
                    // A proof must exist and be no older than the last network change. For
                    // example, a proof at 5000 ms and a change at 6000 ms give yellow Connecting
                    // until a newer proof arrives.
                    val proofFresh = lastProof > 0 && lastProof >= lastNetChange
                    when {
                        // Having no internet is checked first, so it wins over a fresh proof.
                        !hasInternet -> {
                            statusDot?.setBackgroundResource(R.drawable.status_dot_red)
                            "Offline"
                        }
                        proofFresh -> {
                            statusDot?.setBackgroundResource(R.drawable.status_dot_green)
                            "Connected"
                        }
                        else -> {
                            statusDot?.setBackgroundResource(R.drawable.status_dot_yellow)
                            "Connecting"
                        }
                    }
                }
                TorService.TorState.BOOTSTRAPPING -> {
                    statusDot?.setBackgroundResource(R.drawable.status_dot_yellow)
                    "Connecting"
                }
                TorService.TorState.STARTING -> {
                    statusDot?.setBackgroundResource(R.drawable.status_dot_yellow)
                    "Starting"
                }
                else -> {
                    statusDot?.setBackgroundResource(R.drawable.status_dot_red)
                    "Disconnected"
                }
            }
            // Kept between refreshes so the four ticks in between animate the same status.
            lastStatus = status
        }

        // Animate text based on current status
        val animatedText = when (lastStatus) {
            "Connecting" -> {
                // The dot count cycles with the counter, so ticks 6, 7 and 8 show one, two and
                // three dots.
                val dots = ".".repeat((animationCounter % 3) + 1)
                "$lastStatus$dots"
            }
            "Starting" -> {
                val dots = ".".repeat((animationCounter % 3) + 1)
                "$lastStatus$dots"
            }
            else -> lastStatus
        }
        statusText?.text = animatedText

        // The counter advances after the refresh check, so refreshes fall on ticks 0, 5, 10 and so
        // on.
        animationCounter++
        delay(400)
    }
}
