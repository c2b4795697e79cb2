/*
 * Holds one admin's key, display name, role and optional title and promoter.
 */
package app.tasks

data class AdminEntry(
    val pubkeyHex: String,
    val displayName: String,
    val role: String,
    val customTitle: String?,
    val promotedByName: String?,
)
