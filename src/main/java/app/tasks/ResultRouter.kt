/*
 * One object implements several callback interfaces. kind picks which activity a result or refresh
 * goes to, and target holds what the callback acts on. Each method casts target to the type it
 * expects, so a caller must pair every kind with a target of the matching type, or the cast throws
 * ClassCastException. The methods share no state with each other; removeListener and e change
 * state held in a shared list or in target.
 */
package app.tasks

import android.content.Context
import android.net.Uri
import android.view.View
import androidx.camera.core.impl.utils.futures.AsyncFunction
import androidx.camera.lifecycle.ProcessCameraProvider
import com.google.android.material.internal.CheckableImageButton
import com.veldato.AddFriendActivity
import com.veldato.GroupMembersActivity
import com.veldato.ImagePreviewActivity
import com.veldato.NotificationsActivity
import com.veldato.SettingsActivity
import com.veldato.TransactionsActivity
import com.veldato.WalletActivity

/**
 * Shared callback implementation: [kind] selects the behaviour and [target] is the object it acts on.
 */
class ResultRouter(val kind: Int, val target: Any?) :
    c.b_2,
    n4.i_2,
    AsyncFunction<Any?, Any?>,
    d3.u_2,
    f7.b_2,
    i4.d_2 {

    /** Forwards a delivered result to the activity held in [target]. */
    override fun a(o: Any?) {
        // Kinds 0 to 3 map to specific activities, and any other value falls through to
        // SettingsActivity.
        when (kind) {
            0 -> AddFriendActivity.handleUriResult(target as AddFriendActivity, o as Uri)
            1 -> GroupMembersActivity.handleActivityResult(target as GroupMembersActivity, o as c.a_2)
            2 -> ImagePreviewActivity.handleActivityResult(target as ImagePreviewActivity, o as c.a_2)
            3 -> NotificationsActivity.handlePermissionResult(target as NotificationsActivity, o as Boolean)
            else -> SettingsActivity.handleActivityResult(target as SettingsActivity, o as c.a_2)
        }
    }

    /**
     * The unchecked cast is accepted because the result type cannot be checked at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    override fun apply(o: Any?): a8.a_2<Any?> {
        return ProcessCameraProvider.a(target as Function1<*, *>, o) as a8.a_2<Any?>
    }

    /** Removes the first registration of the observer held in [target] from the shared list. */
    fun removeListener() {
        val observer = target as Function2<*, *, *>
        // The edit runs under the shared lock. It builds a new list and assigns it rather than
        // changing the current one in place.
        synchronized(q0.m_2.b) {
            val current = q0.m_2.g as Iterable<*>
            val remaining = ArrayList<Any?>()
            var removed = false
            for (item in current) {
                // Only the first entry equal to the observer is dropped, so a duplicate
                // registration survives one call.
                if (!removed && item == observer) {
                    removed = true
                    continue
                }
                remaining.add(item)
            }
            q0.m_2.g = remaining
        }
    }

    /** Creates the open helper; a database name is required. */
    override fun b(configuration: i4.c_2): i4.e_2? {
        val context = target as Context
        val name = configuration.b
        val callback = configuration.c
        // Both null and empty names are rejected, and null is returned instead of a helper.
        return if (name == null || name.length == 0) {
            j8.j_2.h("Must set a non-null database name to a configuration that uses the no backup directory.")
            null
        } else {
            j4.h(context, name, callback, true, true)
        }
    }

    override fun c() {
        // Only kind 5 goes to TransactionsActivity; every other kind refreshes WalletActivity.
        when (kind) {
            5 -> TransactionsActivity.handleRefresh(target as TransactionsActivity)
            else -> WalletActivity.handleRefresh(target as WalletActivity)
        }
    }

    override fun d() {
        val button: CheckableImageButton = (target as s7.t).h
        r5.d_2.q0(button, button.contentDescription)
    }

    /** Stores the new insets when they changed and walks the registered groups from last to first. */
    override fun e(view: View?, insets: d3.y1_2): d3.y1_2 {
        // The inset values previously seen are stored in target, and this comparison uses them to
        // ignore repeated deliveries.
        val state = target as g3.d_2
        val groups = state.b
        val impl = insets.a
        val visibleInsets = t2.c_2.b(impl.f(519), impl.f(64))
        val ignoringVisibilityInsets = t2.c_2.b(impl.g(519), impl.g(64))

        // Nothing is stored or walked unless at least one of the two inset values differs from the
        // stored one.
        if (visibleInsets != state.c || ignoringVisibilityInsets != state.d) {
            state.c = visibleInsets
            state.d = ignoringVisibilityInsets
            for (i in groups.size - 1 downTo 0) {
                val listeners = (groups[i] as g3.a_2).a
                val last = listeners.size - 1
                if (last >= 0) {
                    throw androidx.recyclerview.widget.u0_2.k(last, listeners)
                }
            }
        }

        // The incoming insets are returned unchanged in every path that reaches here.
        return insets
    }
}
