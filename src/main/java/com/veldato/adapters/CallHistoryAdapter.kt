/*
 * Lists past calls. updateHistory stores a copy sorted newest first and redraws the whole list.
 * Each row shows the contact's name and a line built by describe. The row and its action button
 * each get a listener that ends in the matching callback given to the constructor.
 */
package com.veldato.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veldato.database.entities.CallHistory
import com.veldato.database.entities.CallType
import org.veldato.R
import java.text.DateFormat
import java.util.Date

/** Past calls, newest first: who, when, incoming/outgoing/missed and how long; the action calls back. */
class CallHistoryAdapter(
    private val onCallClick: (CallHistory) -> Any?,
    private val onActionClick: (CallHistory) -> Any?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var history: List<CallHistory> = emptyList()

    fun updateHistory(history: List<CallHistory>) {
        // sortedByDescending returns a new list, so later changes to the caller's list do not
        // show. notifyDataSetChanged then rebinds every row.
        this.history = history.sortedByDescending { it.timestamp }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_call_history, parent, false)) {}

    override fun getItemCount() = history.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val call = history[position]
        val view = holder.itemView
        view.findViewById<TextView>(R.id.callNameText).text = call.contactName
        view.findViewById<TextView>(R.id.callDetailText).text = describe(call)
        // The row gets selector 0 and the action button gets selector 1, each with this adapter
        // and the call.
        view.setOnClickListener(CallHistoryClickListener(this, call, 0))
        view.findViewById<View>(R.id.callActionButton).setOnClickListener(CallHistoryClickListener(this, call, 1))
    }

    companion object {
        /** "Outgoing · date · 1:05": the call's kind, time and duration. */
        fun describe(call: CallHistory): String {
            val kind = when (call.type) {
                CallType.INCOMING -> "Incoming"
                CallType.OUTGOING -> "Outgoing"
                // A missed call's reason, when present, is added in parentheses, for example
                // "Missed (busy)".
                CallType.MISSED -> "Missed" + (call.missedReason?.let { " ($it)" } ?: "")
            }
            // Duration is read as seconds and shown as minutes and two-digit seconds: 65 becomes
            // "1:05". Minutes do not roll into hours, so 3725 becomes "62:05". A zero or negative
            // duration leaves the part out.
            val duration = if (call.duration > 0) " · ${call.duration / 60}:${"%02d".format(call.duration % 60)}" else ""
            // The timestamp is formatted as a short date and time in the device's default locale.
            return "$kind · ${DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Date(call.timestamp))}$duration"
        }

        @JvmStatic
        fun onCallHistoryClick(adapter: CallHistoryAdapter, call: CallHistory, view: View) = adapter.onCallClick(call)

        @JvmStatic
        fun onCallHistoryActionClick(adapter: CallHistoryAdapter, call: CallHistory, view: View) = adapter.onActionClick(call)
    }
}
