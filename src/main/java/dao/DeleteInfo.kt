package dao

/** What deleting a conversation must also clean up for one message: its voice file and ping. */
data class DeleteInfo(
    val messageId: String,
    val type: String,
    val filePath: String?,
    val pingId: String?
)
