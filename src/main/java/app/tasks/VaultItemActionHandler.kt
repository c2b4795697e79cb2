/*
 * Callers pass a vault item through invoke, and the mode fixed at construction picks a toast or a
 * delete confirmation.
 */
package app.tasks

import com.veldato.VaultActivity
import com.veldato.database.entities.VaultItem
import com.veldato.utils.GlassDialog
import com.veldato.utils.ThemedToast

/**
 * VaultItemActionHandler - mode 0 shows a toast describing the item,
 * any other mode asks for confirmation before deleting it from the vault.
 */
class VaultItemActionHandler(private val activity: VaultActivity, private val mode: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        // A null or non-VaultItem argument throws ClassCastException here.
        val item = p1 as VaultItem
        when (mode) {
            0 -> {
                // Without a file name the first 8 id characters are shown, e.g. type "photo", id
                // "abcdef123456" gives "photo: abcdef12".
                ThemedToast.show(activity, item.type + ": " + if (item.fileName != null) item.fileName else item.id.take(8))
                return Unit
            }
            else -> {
                // deleteItem runs only from the Delete button; Cancel has no listener and just
                // closes the dialog.
                GlassDialog.builder(activity)
                    .setTitle("Delete from vault?")
                    .setMessage("This cannot be undone.")
                    .setNegativeButton("Cancel", null)
                    .setPositiveButton("Delete") { _, _ ->
                        activity.deleteItem(item)
                    }
                    .create()
                    .show()
                return Unit
            }
        }
    }
}
