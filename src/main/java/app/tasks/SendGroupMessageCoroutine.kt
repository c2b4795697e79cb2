/*
 * Sends a text message to a group through the instance from CrdtGroupManager.getInstance. It
 * returns the first and third parts of the send result, cast to ByteArray and String, together
 * with that manager.
 */
package app.tasks

import com.veldato.GroupChatActivity
import com.veldato.services.CrdtGroupManager
import kotlinx.coroutines.CoroutineScope

class SendGroupMessageCoroutine(
    private val activity: GroupChatActivity,
    private val groupId: String,
    private val message: String,
) : suspend (CoroutineScope) -> Triple<ByteArray, String, CrdtGroupManager> {

    override suspend fun invoke(scope: CoroutineScope): Triple<ByteArray, String, CrdtGroupManager> {
        val gm = CrdtGroupManager.getInstance(activity)
        val r = gm.sendMessage(groupId, message)
        return Triple(r.first as ByteArray, r.third as String, gm)
    }
}
