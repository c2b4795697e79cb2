/*
 * Shows received and sent friend requests from one list of ListItem values. Binding switches on
 * the item type. Received rows get accept and decline buttons wired to the callbacks. Sent rows
 * hide those buttons and show the request's status. A tap on a sent row calls the retry callback
 * only when the status is "failed".
 */
package com.veldato.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veldato.models.PendingFriendRequest
import org.veldato.R

/** Friend requests: received ones with accept and decline, sent ones with their state (a tap retries a failed one). */
class FriendRequestAdapter(
    private val items: List<ListItem>,
    private val onAccept: (PendingFriendRequest) -> Unit,
    private val onDecline: (PendingFriendRequest) -> Unit,
    private val onRetry: (PendingFriendRequest) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Sealed, so the when in onBindViewHolder covers every case with no else branch.
     */
    sealed class ListItem {
        data class ReceivedRequest(val request: PendingFriendRequest) : ListItem()
        data class SentRequest(val request: PendingFriendRequest) : ListItem()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_friend_request, parent, false)) {}

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        val accept = view.findViewById<View>(R.id.acceptButton)
        val decline = view.findViewById<View>(R.id.declineButton)
        // Rows are recycled between both kinds, so each branch sets visibility and row click
        // itself rather than relying on the defaults.
        when (val item = items[position]) {
            is ListItem.ReceivedRequest -> {
                view.findViewById<TextView>(R.id.requestName).text = item.request.displayName
                view.findViewById<TextView>(R.id.requestState).text = "Wants to connect"
                accept.visibility = View.VISIBLE
                decline.visibility = View.VISIBLE
                // Accept gets selector 0 and decline gets selector 1, each with this adapter and
                // the item.
                accept.setOnClickListener(FriendRequestClickListener(this, item, 0))
                decline.setOnClickListener(FriendRequestClickListener(this, item, 1))
                // The row click is cleared in case this recycled view last showed a sent request
                // with a tap handler.
                view.setOnClickListener(null)
            }
            is ListItem.SentRequest -> {
                view.findViewById<TextView>(R.id.requestName).text = item.request.displayName
                // The status string is shown as stored, after "Sent ·".
                view.findViewById<TextView>(R.id.requestState).text = "Sent · ${item.request.status}"
                // Only visibility is changed here; any listeners left from a received row remain
                // but cannot be tapped while hidden.
                accept.visibility = View.GONE
                decline.visibility = View.GONE
                view.setOnClickListener { handleSentRequestClick(this, item, it) }
            }
        }
    }

    companion object {
        @JvmStatic
        fun onAcceptRequestClick(adapter: FriendRequestAdapter, item: ListItem.ReceivedRequest, view: View) = adapter.onAccept(item.request)

        @JvmStatic
        fun onDeclineRequestClick(adapter: FriendRequestAdapter, item: ListItem.ReceivedRequest, view: View) = adapter.onDecline(item.request)

        @JvmStatic
        fun handleSentRequestClick(adapter: FriendRequestAdapter, item: ListItem.SentRequest, view: View) {
            // Only the exact status "failed" triggers a retry. Taps on rows with any other status
            // are ignored.
            if (item.request.status == "failed") adapter.onRetry(item.request)
        }
    }
}
