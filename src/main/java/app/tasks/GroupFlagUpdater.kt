/*
 * Writes a boolean onto a group by id: kind 0 sets muted, any other kind sets pinned.
 */
package app.tasks

import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Group

internal suspend fun GroupFlagUpdater(database: VeldaToDatabase, group: Group, flag: Boolean, kind: Int) {
    val dao = database.groupDao()
    val id = group.groupId
    if (kind == 0) dao.setMuted(id, flag) else dao.setPinned(id, flag)
}
