package app.tasks

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.veldato.R

/** An admins-list row: name, who promoted them (or "group creator"), and role or title. */
class AdminViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val nameText: TextView = view.findViewById(R.id.nameText)
    val subtitleText: TextView = view.findViewById(R.id.subtitleText)
    val roleText: TextView = view.findViewById(R.id.roleText)
}
