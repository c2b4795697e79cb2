/*
 * Bundles loaded messages with pending-invite and can-send flags.
 */
package app.tasks

data class LoadResult(
    val messages: List<Any>,
    val pendingInvite: Boolean,
    val canSend: Boolean
)
