/*
 * Defines the ordering used when retrying pending messages.
 */
package com.veldato.services

import com.veldato.database.entities.Message

// Fast-mode eligible messages sort first
internal val retryAllPendingMessagesComparator = Comparator<Message> { a, b ->
    val priorityA = MessageService.isFastModeEligible(a.messageType)
    val priorityB = MessageService.isFastModeEligible(b.messageType)
    // Swapped arguments put true before false: for an eligible a and an ineligible b,
    // compareValues(false, true) is negative, so a comes first.
    compareValues(priorityB, priorityA)
}
