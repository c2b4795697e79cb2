package app.tasks

import com.veldato.RecentActionsActivity
import com.veldato.services.AuditLogFormatter

/**
 * Builds the audit log entries shown in [RecentActionsActivity] for the given filter.
 */
class LoadAuditEntriesJob(private val activity: RecentActionsActivity, private val filter: String) {
    /**
     * The result is untyped, so callers must cast it.
     */
    suspend fun run(): Any? {
        return AuditLogFormatter.buildEntries(activity, filter)
    }
}
