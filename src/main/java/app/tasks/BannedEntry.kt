/*
 * Holds a banned key, as hex text, together with its display name.
 */
package app.tasks

data class BannedEntry(
    val pubkeyHex: String,
    val displayName: String
)
