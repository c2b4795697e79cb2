package com.veldato.services

internal suspend fun finalizePersistedPhase3(
    database: com.veldato.database.VeldaToDatabase,
    contactId: Long,
    dao: com.veldato.database.dao.PendingFriendRequestDao,
    attempt: TorService.PersistedPhase3Attempt
): Unit {
    val contactDao = database.contactDao()

    // Confirm the contact first, then mark the pending request completed only while this lease still holds it.
    val contact = contactDao.getContactById(contactId) ?: error("Stable Phase 2 contact disappeared")
    // Skips the write when already confirmed, so retries stay harmless.
    if (contact.friendshipStatus != "CONFIRMED") {
        database.contactDao().updateContact(contact.copy(friendshipStatus = "CONFIRMED"))
    }
    // One updated row means this lease token still holds the request; zero means it was lost.
    val leased = dao.markCompletedIfLeased(
        attempt.row.id,
        attempt.leaseToken,
        System.currentTimeMillis()
    ) == 1
    check(leased) { "Lost Phase 3 lease before tombstone completion" }
}
