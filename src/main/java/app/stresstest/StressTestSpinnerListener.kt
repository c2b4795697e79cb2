/*
 * Handles selections from two spinners on the stress test screen, told apart by spinnerKind. Kind
 * 0 stores the chosen contact's id on the activity. Any other kind treats the position as a
 * StressScenario and updates the delay field's visibility and hint.
 */
package app.stresstest

import android.view.View
import android.widget.AdapterView
import com.veldato.stresstest.StressTestActivity

class StressTestSpinnerListener(
    private val activity: StressTestActivity,
    private val spinnerKind: Int
) : AdapterView.OnItemSelectedListener {
    private fun onContactSelectionCleared(parent: AdapterView<*>?) {}
    private fun onModeSelectionCleared(parent: AdapterView<*>?) {}
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (spinnerKind == 0) {
            // Contact selected
            activity.selectedContactId = activity.contacts[position].id
            return
        }
        // Scenario selected
        val scenario = StressScenario.entries[position]
        // BURST and RETRY_STORM hide the delay input and its label. Every other scenario shows
        // them.
        val showParams = scenario != StressScenario.BURST && scenario != StressScenario.RETRY_STORM
        activity.delayInput.visibility = if (showParams) View.VISIBLE else View.GONE
        activity.delayLabel.visibility = if (showParams) View.VISIBLE else View.GONE
        // Default delay hint per scenario position
        activity.delayInput.hint = when (scenario.ordinal) {
            // Hints are chosen by ordinal, so reordering the StressScenario entries changes which
            // scenario gets which hint.
            1 -> "200"
            2 -> "0 (waits for completion)"
            3 -> "100"
            5 -> "300"
            else -> "0"
        }
    }

    /**
     * Clearing either spinner does nothing, because both handlers are empty.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
        when (spinnerKind) {
            0 -> onContactSelectionCleared(parent)
            else -> onModeSelectionCleared(parent)
        }
    }
}
