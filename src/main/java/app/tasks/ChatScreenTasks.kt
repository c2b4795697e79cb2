package app.tasks

import android.widget.TextView
import com.veldato.ChatActivity
import com.veldato.utils.ThemedToast
import java.util.Locale

// Small chat-screen steps that the chat's message and price jobs hand back to the screen.

/** Reloads the conversation. */
suspend fun fetchMessages(activity: ChatActivity) = activity.loadMessages()

fun showError(activity: ChatActivity, message: String) = ThemedToast.show(activity, message)

/** Shows a token price in USD, e.g. "$142.17". */
fun updatePriceView(priceView: TextView, usdPrice: Double, activity: ChatActivity) {
    priceView.text = String.format(Locale.US, "$%.2f", usdPrice)
}
