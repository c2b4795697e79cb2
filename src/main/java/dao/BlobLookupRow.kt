package dao

/** A message id with its stored encrypted payload, for answering a blob request. */
data class BlobLookupRow(
    val messageId: String,
    val encryptedPayload: String?
)
