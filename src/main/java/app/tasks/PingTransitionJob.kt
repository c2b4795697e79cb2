/*
 * Calls the ping inbox DAO transition for each listed ping, passing one timestamp read before the
 * loop so every row gets the same time.
 */
package app.tasks

import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.PingInbox

internal suspend fun transitionPingInboxes(pingInboxes: ArrayList<PingInbox>, appDatabase: VeldaToDatabase) {
    val currentTime = System.currentTimeMillis()
    for (ping in pingInboxes) {
        appDatabase.pingInboxDao().transitionToMsgStored(ping.pingId, currentTime)
    }
}
