/*
 * Demotes one admin in a group through the shared CRDT group manager, then posts a system message
 * naming who did it and returns that send's result.
 */
package app.tasks

import com.veldato.EditAdminRightsActivity
import com.veldato.crypto.KeyManager
import com.veldato.services.CrdtGroupManager

class AdminDemoter(
    private val activity: EditAdminRightsActivity,
    private val groupId: String,
    private val targetPubkey: String
) {
    suspend fun demote(): Any? {
        val groupManager = CrdtGroupManager.getInstance(activity)

        // Perform the CRDT demotion operation
        groupManager.demoteAdmin(groupId, targetPubkey)

        // Send system message about admin demotion
        val keyManager = KeyManager.getInstance(activity)
        // With no stored username the message reads "Someone demoted" followed by the target's
        // display name.
        val demoterName = keyManager.username ?: "Someone"
        val messageText = "$demoterName demoted ${activity.targetDisplayName}"

        return groupManager.sendSystemMessage(groupId, messageText)
    }
}
