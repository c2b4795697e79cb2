package com.veldato.services

import kotlinx.coroutines.coroutineScope

/**
 * Computes the delta of group [groupIdHex] against the peer heads given
 * in [headsJson], delegating to [CrdtGroupManager.computeDeltaImpl].
 */
suspend fun computeDeltaForSync(
    mgr: CrdtGroupManager,
    groupIdHex: String,
    headsJson: String
) = coroutineScope {
    // Runs in coroutineScope, so failures from computeDeltaImpl reach the caller unchanged.
    mgr.computeDeltaImpl(groupIdHex, headsJson)
}
