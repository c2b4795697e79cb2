/*
 * Shows Tor's health on three text views and lets the user restart Tor, rotate circuits or refresh
 * by hand. updateHealthIndicators reads the current state from TorService and RustBridge each time
 * it runs. The refresh button, the restart confirmation and the refresher posted on updateHandler
 * all call into it. Turning the monitor switch on removes any pending refresher before posting it
 * again, and onDestroy removes it so it stops with the screen. A restart first goes through a
 * confirmation dialog, whose positive button leads to onConfirmClick.
 */
package com.veldato

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.lifecycleScope
import app.tasks.CheckedChangeListener
import app.tasks.TorHealthClickListener
import app.tasks.TorHealthDialogListener
import app.tasks.TorHealthRefresher
import app.tasks.rotateCircuitsAction
import com.veldato.crypto.RustBridge
import com.veldato.services.TorService
import com.veldato.utils.GlassDialog
import com.veldato.utils.ThemedToast
import kotlinx.coroutines.launch
import org.veldato.R
import java.text.DateFormat
import java.util.Date

/** Tor's state: the service state, bootstrap progress, the last proven round trip; restart Tor. */
class TorHealthActivity : BaseActivity() {

    @JvmField
    val updateHandler = Handler(Looper.getMainLooper())
    /**
     * Built with this activity; the monitor switch posts it and onDestroy removes it.
     */
    private val refresher = TorHealthRefresher(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tor_health)
        findViewById<View>(R.id.backButton).setOnClickListener(TorHealthClickListener(this, 0))
        findViewById<View>(R.id.restartButton).setOnClickListener(TorHealthClickListener(this, 1))
        findViewById<View>(R.id.refreshButton).setOnClickListener(TorHealthClickListener(this, 2))
        findViewById<View>(R.id.rotateCircuitsButton).setOnClickListener { button ->
            button.isEnabled = false
            lifecycleScope.launch { rotateCircuitsAction(this@TorHealthActivity, button) }
        }
        val monitor = findViewById<SwitchCompat>(R.id.monitorSwitch)
        monitor.setOnCheckedChangeListener(CheckedChangeListener(this, 5))
        // Checked after the listener is attached, so the change reaches it; if the layout already
        // starts checked, CompoundButton fires no change event.
        monitor.isChecked = true
        // Fills the views once straight away, without waiting for the monitor.
        updateHealthIndicators()
    }

    override fun onDestroy() {
        updateHandler.removeCallbacks(refresher)
        super.onDestroy()
    }

    fun updateHealthIndicators() {
        // A value of 0 or below means no round trip has been proven; a positive value is used as
        // epoch milliseconds and shown as a local time of day.
        val proof = RustBridge.getLastTorProofMs()
        findViewById<TextView>(R.id.stateText).text = TorService.getCurrentTorState().name
        // For example, a status of 45 shows "Bootstrap 45%".
        findViewById<TextView>(R.id.bootstrapText).text = "Bootstrap ${RustBridge.getBootstrapStatus()}%"
        findViewById<TextView>(R.id.proofText).text =
            if (proof > 0) "Last round trip ${DateFormat.getTimeInstance().format(Date(proof))}" else "No round trip yet"
    }

    companion object {
        @JvmStatic fun onBackClick(activity: TorHealthActivity, view: View) = activity.finish()

        @JvmStatic fun onRefreshClick(activity: TorHealthActivity, view: View) = activity.updateHealthIndicators()

        @JvmStatic
        fun onRestartClick(activity: TorHealthActivity, view: View) {
            GlassDialog.show(
                GlassDialog.builder(activity).setTitle(R.string.restart_tor).setMessage(R.string.restart_tor_hint)
                    .setPositiveButton(R.string.confirm, TorHealthDialogListener(activity, 0))
                    .setNegativeButton(R.string.back, TorHealthDialogListener(activity, 1)).create()
            )
        }

        @JvmStatic
        fun onConfirmClick(activity: TorHealthActivity, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            // Runs in the activity's lifecycle scope, so it is cancelled if the screen is
            // destroyed first; the indicators are read again only after requestRestart returns.
            activity.lifecycleScope.launch {
                TorService.requestRestart("user request")
                ThemedToast.show(activity, "Restarting Tor")
                activity.updateHealthIndicators()
            }
        }

        @JvmStatic fun onCancelClick(activity: TorHealthActivity, dialog: DialogInterface, which: Int) = dialog.dismiss()

        /** Live monitoring: the indicators refresh every two seconds while on. */
        @JvmStatic
        fun `startMonitoring$lambda$19`(activity: TorHealthActivity, button: CompoundButton, checked: Boolean) {
            // Removing first keeps a second refresher from being queued when the switch is turned
            // on twice; when the switch is off, nothing is left posted.
            activity.updateHandler.removeCallbacks(activity.refresher)
            if (checked) activity.updateHandler.post(activity.refresher)
        }
    }
}
