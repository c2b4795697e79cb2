package app.tasks

import com.veldato.database.VeldaToDatabase

/** Persist a contact's pinned state in a background task. */
class SetContactPinnedTask(
    private val database: VeldaToDatabase,
    private val contactId: Long,
    private val pinned: Boolean,
) {
    suspend fun run() {
        // Writes the given pinned value for this contact ID. Callers run it from a coroutine.
        database.contactDao().setPinned(contactId, pinned)
    }
}
