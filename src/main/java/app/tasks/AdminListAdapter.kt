/*
 * Binds a list of admin entries to rows inflated from item_admin, each showing a name, an optional
 * subtitle and a role label, and passes the tapped entry to the callback given at construction.
 * items is a plain var with no setter logic, so assigning it does not notify the adapter by
 * itself.
 */
package app.tasks

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.veldato.R
import java.util.Locale

class AdminListAdapter(private val listener: ActionCallback) :
    RecyclerView.Adapter<AdminViewHolder>() {

    var items: List<AdminEntry> = emptyList()

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdminViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_admin, parent, false)
        return AdminViewHolder(view)
    }

    override fun onBindViewHolder(holder: AdminViewHolder, position: Int) {
        val entry = items[position]
        holder.nameText.text = entry.displayName
        // promotedByName takes priority, so an Owner who has one shows "promoted by …" rather than
        // "group creator"; anyone else with neither gets an empty subtitle.
        holder.subtitleText.text = if (entry.promotedByName != null) {
            "promoted by ${entry.promotedByName}"
        } else if (entry.role == "Owner") {
            "group creator"
        } else {
            ""
        }
        // An empty subtitle uses GONE so the row does not reserve space for it.
        holder.subtitleText.visibility =
            if (!holder.subtitleText.text.isNullOrEmpty()) View.VISIBLE else View.GONE
        // Prefer a non-empty label, otherwise show the role in lower case
        holder.roleText.text = entry.customTitle?.takeIf { it.isNotEmpty() } ?: entry.role.lowercase(Locale.ROOT)
        // A new listener is set on every bind, so a recycled holder reports the entry it currently
        // shows.
        holder.itemView.setOnClickListener { listener(entry) }
    }
}
