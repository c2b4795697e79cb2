/*
 * Debounces quote requests while the amount is edited: each change cancels the pending quote
 * runnable and clears the current order, then either shows zero or schedules a new quote 500 ms
 * later.
 */
package app.tasks

import android.text.Editable
import android.text.TextWatcher

import com.veldato.SwapActivity

class QuoteTextWatcher(private val activity: SwapActivity) : TextWatcher {
    override fun afterTextChanged(editable: Editable?) {
        activity.quoteRunnable?.let { activity.quoteHandler.removeCallbacks(it) }
        activity.currentOrder = null
        // Text that does not parse, such as "abc", counts as 0.0 and so shows zero.
        if ((editable.toString().toDoubleOrNull() ?: 0.0) <= 0.0) {
            activity.toAmountText.text = "0"
        } else {
            activity.toAmountText.text = "..."
            activity.quoteRunnable = QuoteRunnable(6, activity)
            activity.quoteHandler.postDelayed(activity.quoteRunnable!!, 500)
        }
    }
    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
}
