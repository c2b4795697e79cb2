package androidx.room

import android.view.View
import attach.AttachStateListener
import binding.Host
import binding.Request
import binding.Source
import errors.ErrorReporter
import holders.ObjectPair
import kotlin.jvm.internal.Lambda
import platform.ContainerListener
import platform.HostView
import runtime.CompositionHost
import runtime.CompositionScope
import runtime.ParentContext
import slots.SlotTable
import sqldriver.ConnectionOpener
import sqldriver.DriverConnection
import sqlhelpers.SqlHelpers
import viewsupport.ViewSupport

class a_2(
    @JvmField val capture1: Any?,
    @JvmField val capture2: Any?,
    @JvmField val capture3: Any?,
    @JvmField val caseId: Int,
) : Lambda<Any?>(0), () -> Any? {

    /**
     * Selects case 2, with host, table and parentContext as the three captures.
     */
    constructor(host: CompositionHost, table: SlotTable, parentContext: ParentContext, scope: CompositionScope) :
            this(host, table, parentContext, 2)

    /**
     * Each branch's result is returned as Any?. Case 0 yields the opened connection, or null after
     * a recursion report. Case 1 yields the resolved value, and the listener branch yields Unit.
     */
    override fun invoke(): Any? {
        return when (caseId) {
            0 -> {
                val manager = capture1 as d0_2
                val connection: DriverConnection?
                // The flag guards against re-entrant initialization.
                if (!manager.b) {
                    // The opener is the first element of the captured pair, and the captured
                    // string is passed to open.
                    connection = ((capture2 as ObjectPair).first as ConnectionOpener).open(capture3 as String)
                    if (!manager.a) {
                        try {
                            manager.b = true
                            d0_2.a(manager, connection)
                        } finally {
                            manager.b = false
                        }
                    } else {
                        // Chooses NORMAL synchronous mode when manager.c.g is 3 and FULL for any
                        // other value.
                        if (manager.c.g == 3) {
                            SqlHelpers.execute("PRAGMA synchronous = NORMAL", connection)
                        } else {
                            SqlHelpers.execute("PRAGMA synchronous = FULL", connection)
                        }
                        // Reads the current timeout first so that a larger value is never lowered.
                        val statement = connection.prepare("PRAGMA busy_timeout")
                        val busyTimeout = try {
                            statement.step()
                            statement.getLong(0)
                        } finally {
                            statement.close()
                        }
                        // Raises the timeout to a 3000 ms floor: a current 1000 becomes 3000,
                        // while 5000 stays unchanged.
                        if (busyTimeout < 3000L) {
                            SqlHelpers.execute("PRAGMA busy_timeout = 3000", connection)
                        }
                        manager.d.d(connection)
                    }
                } else {
                    ErrorReporter.illegalState("Recursive database initialization detected. Did you try to use the database instance during initialization? Maybe in one of the callbacks?")
                    // Reached only if the reporter returns instead of throwing.
                    connection = null
                }
                connection
            }

            1 -> {
                // Takes the support object from the host and the items from the source, then
                // resolves the request target's key against those items.
                val support = (capture1 as Host).support
                val items = (capture2 as Source).items()
                support.resolve((capture3 as Request).target.key, items)
            }

            2 -> {
                val host = capture1 as CompositionHost
                val slotState = host.slotState
                val table = capture2 as SlotTable
                val parentContext = capture3 as ParentContext
                val previousTable = slotState.table
                // Swaps in the given table and parent context and restores the previous state afterwards.
                try {
                    slotState.table = table
                    val previousParentContext = host.parentContext
                    val previousIndices = host.indices
                    val previousPending = host.pendingSet
                    // Clears indices and pendingSet for the duration of the swap. The saved copies
                    // are put back in the finally below.
                    host.indices = null
                    host.pendingSet = null
                    try {
                        host.parentContext = parentContext
                        val wasSuspended = slotState.suspended
                        try {
                            slotState.suspended = false
                            throw NullPointerException()
                        } finally {
                            slotState.suspended = wasSuspended
                        }
                    } finally {
                        host.parentContext = previousParentContext
                        host.indices = previousIndices
                        host.pendingSet = previousPending
                    }
                } finally {
                    slotState.table = previousTable
                }
            }

            else -> {
                // caseId values 3 and above all land here. The view is treated as a HostView, and
                // the listener is also removed from the holder that ViewSupport keeps for that
                // view.
                val view: View = capture1 as HostView
                view.removeOnAttachStateChangeListener(capture2 as AttachStateListener)
                val listener = capture3 as ContainerListener
                ViewSupport.holderFor(view).listeners.remove(listener)
                Unit
            }
        }
    }
}
