/*
 * Lists recent audit entries under one of four filters: all, security, calls or friends. Each
 * filter button calls load, which cancels any load still running and starts a new one. The new
 * load runs LoadAuditEntriesJob on the IO dispatcher and writes its lines into one text view.
 */
package com.veldato

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.tasks.ActivityClickListener
import app.tasks.LoadAuditEntriesJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.veldato.R

/** What this phone did lately: unlocks, calls, new contacts. */
class RecentActionsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recent_actions)
        findViewById<View>(R.id.backButton).setOnClickListener(ActivityClickListener(17, this))
        listOf(R.id.filterAll to "all", R.id.filterSecurity to "security", R.id.filterCalls to "calls", R.id.filterFriends to "friends")
            .forEach { (id, filter) -> findViewById<View>(id).setOnClickListener { load(filter) } }
        load("all")
    }

    private var loading: Job? = null

    /** Lists the entries that the filter keeps; a load for an earlier choice is dropped. */
    private fun load(filter: String) {
        // Without this cancel, a slower earlier load could finish last and overwrite the newer
        // filter's list.
        loading?.cancel()
        loading = lifecycleScope.launch {
            @Suppress("UNCHECKED_CAST")
            val entries = withContext(Dispatchers.IO) { LoadAuditEntriesJob(this@RecentActionsActivity, filter).run() } as List<String>
            // An empty list joins to an empty string, which ifEmpty swaps for the
            // no_recent_actions text.
            findViewById<TextView>(R.id.entriesText).text = entries.joinToString("\n").ifEmpty { getString(R.string.no_recent_actions) }
        }
    }

    companion object {
        @JvmStatic fun onViewClicked(activity: RecentActionsActivity, view: View) = activity.finish()
    }
}
