/*
 * Writes a formatted price into the given TextView, then shows a confirmation toast.
 */
package app.tasks

import android.widget.TextView
import com.veldato.ChatActivity
import com.veldato.utils.ThemedToast

fun ChatActivity.priceUpdateCoroutine(priceView: TextView, price: Double) {
    // Rounds to two decimals using the default locale, so 3.456 becomes $3.46.
    val formatted = String.format("$%.2f", price)
    priceView.text = formatted
    ThemedToast.show(this, "Price updated")
}
