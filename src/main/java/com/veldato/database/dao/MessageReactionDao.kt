package com.veldato.database.dao

import com.veldato.database.entities.MessageReaction

/**
 * DAO — Data Access Object -> Interface that defines the message reaction database operations
 */
interface MessageReactionDao {

    /**
     * Results are built for the given contact, with myPubKey identifying the local user's
     * reactions.
     */
    suspend fun getAggregatesForContact(contactId: Long, myPubKey: String): List<ReactionAggregateResult>

    /**
     * Returns null when no matching reaction exists.
     */
    suspend fun getMyReaction(contactId: Long, targetMessageId: String, myPubKey: String): MessageReaction?

    suspend fun upsert(reaction: MessageReaction)
}
