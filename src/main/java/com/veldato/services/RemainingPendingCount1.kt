/*
 * Reports how many pings the inbox DAO counts as globally pending.
 */
package com.veldato.services

/**
 * Suspends until the DAO's count query returns its total.
 */
private suspend fun remainingPendingCount(database: com.veldato.database.VeldaToDatabase): Int =
    database.pingInboxDao().countGlobalPending()
