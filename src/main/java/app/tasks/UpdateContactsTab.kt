package app.tasks

import android.view.View
import com.veldato.NewCallActivity
import com.veldato.adapters.CallableContact
import kotlinx.coroutines.CoroutineScope

/** Shows the loaded contacts, each with its last call, on the new-call screen (or its empty state). */
class UpdateContactsTab(private val contacts: List<CallableContact>, private val activity: NewCallActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.emptyStateText.visibility = if (contacts.isEmpty()) View.VISIBLE else View.GONE
        activity.contactsRecyclerView.visibility = if (contacts.isEmpty()) View.GONE else View.VISIBLE
        activity.contactsAdapter.updateCallable(contacts)
    }
}
