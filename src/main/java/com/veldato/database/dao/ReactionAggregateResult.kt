package com.veldato.database.dao

/** How many live reactions of one emoji a message has, and whether one of them is the user's. */
data class ReactionAggregateResult(
    val targetMessageId: String,
    val emoji: String,
    val count: Int,
    val reactedByMe: Boolean
)
