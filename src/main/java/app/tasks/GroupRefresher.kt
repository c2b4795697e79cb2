/*
 * Holds two helpers: one loads the groups linked to a peer, the other turns per-table version
 * counts into add or remove steps for a tracker.
 */
package app.tasks

import androidx.room.a1_2
import androidx.room.l1_2
import androidx.room.u_2
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Group
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal suspend fun refreshGroupsForPeer(database: VeldaToDatabase, peerId: String): List<Group> {
    val groupIds = database.groupPeerDao().getGroupIdsForPeer(peerId)
    // Ids with no stored group row are dropped.
    return groupIds.mapNotNull { id -> database.groupDao().getGroupById(id) }
}

/**
 * The counts in c and the observed flags in d are read and written only while holding the lock
 * from b.
 */
internal suspend fun drainTableChanges(tracker: l1_2, connection: a1_2) {
    // Work out, under the lock, which tables changed their observed state.
    val changedObservers: Array<u_2>?
    tracker.g.also { multiInvalidationClient ->
        val invalidated = multiInvalidationClient.c as LongArray
        (multiInvalidationClient.b as ReentrantLock).withLock {
            // Clearing a means a later call finds nothing to do until a is set again.
            if (multiInvalidationClient.a) {
                multiInvalidationClient.a = false
                // With counts [2, 0, 0] and observed [false, true, false] this yields [ADD,
                // REMOVE, NO_OP], and observed becomes [true, false, false].
                changedObservers = invalidated.mapIndexed { tableId, invalidatedVersion ->
                    val wasInvalidated = invalidatedVersion > 0
                    val observed = multiInvalidationClient.d as BooleanArray
                    if (wasInvalidated != observed[tableId]) {
                        observed[tableId] = wasInvalidated
                        if (wasInvalidated) {
                            u_2.ADD
                        } else {
                            u_2.REMOVE
                        }
                    } else {
                        u_2.NO_OP
                    }
                }.toTypedArray()
            } else {
                changedObservers = null
            }
        }
    }
    // Apply the collected changes outside the lock.
    changedObservers?.forEachIndexed { tableId, change ->
        when (change) {
            // Work goes through the static helpers c and d, indexed by the table position.
            u_2.ADD -> l1_2.c(tracker, connection, tableId)
            u_2.REMOVE -> l1_2.d(tracker, connection, tableId)
            u_2.NO_OP -> {}
        }
    }
}
