/*
 * Holds a candidate's public key in hex with its display name.
 */
package app.tasks

data class Candidate(
    val pubkeyHex: String,
    val displayName: String
)
