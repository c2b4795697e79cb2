/*
 * Shows four member-permission switches for the group, enabled only for an Owner or Admin, and
 * writes each toggle through groupPermissionsUpdateCoroutine. Position in switches ties the parts
 * together. Index i gets values[i] from the metadata, a GroupPermissionsCheckListener with i, and,
 * through the companion handler, the i-th parameter of update. A failed write flips that one
 * switch back without firing its listener.
 */
package com.veldato

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.lifecycleScope
import app.tasks.ActivityClickListener
import app.tasks.GroupPermissionsCheckListener
import app.tasks.MemberRoleLoader
import app.tasks.groupPermissionsUpdateCoroutine
import com.veldato.utils.ThemedToast
import kotlinx.coroutines.launch
import org.veldato.R

/** What members may do in the group: send, add members, remove members, change settings. */
class GroupPermissionsActivity : GroupScreenActivity() {

    /**
     * The order must line up with the values list in onCreate and with the parameter order of
     * update.
     */
    private val switches = listOf(R.id.sendMessagesSwitch, R.id.addMembersSwitch, R.id.removeMembersSwitch, R.id.changeSettingsSwitch)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_permissions)
        findViewById<View>(R.id.backButton).setOnClickListener(ActivityClickListener(8, this))
        lifecycleScope.launch {
            val (metadata, role) = MemberRoleLoader(this@GroupPermissionsActivity, groupId).load()
            // With no metadata, the switches keep their layout defaults and get no listeners, so
            // toggling them writes nothing.
            if (metadata == null) return@launch
            val values = listOf(metadata.effectiveAllowSend(), metadata.effectiveAllowInvites(), metadata.effectiveAllowPin(), metadata.effectiveAllowChangeInfo())
            switches.forEachIndexed { index, id ->
                val switch = findViewById<SwitchCompat>(id)
                switch.isChecked = values[index]
                switch.isEnabled = role == "Owner" || role == "Admin"
                // Attached after isChecked is set, so loading the stored values does not trigger
                // an update.
                switch.setOnCheckedChangeListener(GroupPermissionsCheckListener(this@GroupPermissionsActivity, index))
            }
        }
    }

    /**
     * A null argument means that permission is left unchanged; each companion handler passes
     * exactly one flag.
     */
    private fun update(send: Boolean? = null, add: Boolean? = null, remove: Boolean? = null, settings: Boolean? = null) {
        lifecycleScope.launch {
            try {
                groupPermissionsUpdateCoroutine(groupId, send, add, remove, settings)
            } catch (e: Exception) {
                val requested = listOf(send, add, remove, settings)
                // For example, if update(add = true) fails, requested is [null, true, null, null],
                // index is 1, and the add-members switch is set back to false.
                val index = requested.indexOfFirst { it != null }
                if (index >= 0) {
                    val switch = findViewById<SwitchCompat>(switches[index])
                    // Detached while reverting so the restore does not call update again and
                    // repeat a failing write.
                    switch.setOnCheckedChangeListener(null)
                    switch.isChecked = requested[index] != true
                    switch.setOnCheckedChangeListener(GroupPermissionsCheckListener(this@GroupPermissionsActivity, index))
                }
                ThemedToast.show(this@GroupPermissionsActivity, e.message ?: "Could not update permissions")
            }
        }
    }

    companion object {
        @JvmStatic fun `onCreate$lambda$0`(activity: GroupPermissionsActivity, button: CompoundButton, checked: Boolean) = activity.update(send = checked)
        @JvmStatic fun `onCreate$lambda$1`(activity: GroupPermissionsActivity, button: CompoundButton, checked: Boolean) = activity.update(add = checked)
        @JvmStatic fun `onCreate$lambda$2`(activity: GroupPermissionsActivity, button: CompoundButton, checked: Boolean) = activity.update(remove = checked)
        @JvmStatic fun `onCreate$lambda$3`(activity: GroupPermissionsActivity, button: CompoundButton, checked: Boolean) = activity.update(settings = checked)

        @JvmStatic fun onViewClicked(activity: GroupPermissionsActivity, view: View) = activity.finish()
    }
}
