/*
 * Forwards a click to one of two static handlers on WalletSettingsActivity. It passes the holder,
 * key, two text views and two views captured at construction, plus the clicked view.
 */
package app.tasks

import android.view.View
import android.widget.TextView
import com.veldato.WalletSettingsActivity
import kotlin.jvm.internal.Ref

class WalletSettingsClickListener(
    private val holder: Ref.ObjectRef<*>,
    private val key: String,
    private val textView: TextView,
    private val secondTextView: TextView,
    private val firstView: View,
    private val secondView: View,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Kind 0 routes to onFirstActionClick, and every other value, not just 1, routes to
        // onSecondActionClick.
        if (kind == 0) {
            WalletSettingsActivity.onFirstActionClick(
                holder,
                key,
                textView,
                secondTextView,
                firstView,
                secondView,
                v
            )
        } else {
            WalletSettingsActivity.onSecondActionClick(
                holder,
                key,
                textView,
                secondTextView,
                firstView,
                secondView,
                v
            )
        }
    }
}
