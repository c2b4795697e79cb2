package com.veldato.services

/** Progress of a batch of group invites: how many there are, how many went out, and who failed. */
data class InviteBatchState(val total: Int, val sent: Int, val failedNames: List<String>) {
    val isComplete: Boolean get() = sent + failedNames.size >= total

    val summaryText: String
        get() = if (failedNames.isEmpty()) {
            "Invited $sent member${if (sent == 1) "" else "s"}"
        } else {
            "Invited $sent of $total; failed: ${failedNames.joinToString(", ")}"
        }
}
