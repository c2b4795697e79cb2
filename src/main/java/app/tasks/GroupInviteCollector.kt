/*
 * Implements FlowCollector so that one class serves five emission behaviours, and the roles of
 * host, source and extra depend on kind. The four-argument constructor stores the caller's values
 * as given. The two-argument constructor fixes kind 4: it keeps the context in host, the result of
 * m(context) in source, and a lambda forwarding to the downstream collector in extra. Every cast
 * in emit relies on the constructor pairing kind with matching types, or the first emit throws
 * ClassCastException.
 */
package app.tasks

import com.veldato.GroupMembersActivity
import com.veldato.GroupProfileActivity
import com.veldato.services.CrdtGroupManager
import com.veldato.services.InviteBatchState
import com.veldato.utils.ThemedToast
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import ua.a
import va.m
import w5.U

/**
 * Flow collector dispatching on [kind]:
 * 0 invite batches for GroupMembersActivity, 1 invite batches for GroupProfileActivity,
 * 2 runs a database block for each emitted value and emits its result,
 * 3 drops values while a predicate holds, else emits downstream in the given context.
 */
class GroupInviteCollector : FlowCollector<Any?> {
    /**
     * These fields are untyped because each kind gives them a different role, and only emit
     * interprets them.
     */
    private val host: Any?
    private val source: Any?
    private val extra: Any?
    private val kind: Int

    constructor(host: Any?, source: Any?, extra: Any?, kind: Int) {
        this.kind = kind
        this.host = host
        this.source = source
        this.extra = extra
    }

    constructor(downstream: FlowCollector<Any?>, context: CoroutineContext) {
        kind = 4
        host = context
        source = m(context)
        val emitDownstream: suspend (Any?) -> Unit = { value -> downstream.emit(value) }
        extra = emitDownstream
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val activity = host as GroupMembersActivity
                val state = value as InviteBatchState
                // Incomplete batch states are ignored. Only a complete state shows the summary,
                // reloads members and clears the batch keyed by the extra string.
                if (!state.isComplete) return
                ThemedToast.show(activity, state.summaryText)
                activity.loadGroupMembers()
                (source as CrdtGroupManager).inviteDispatcher
                    .clearBatch(extra as String)
            }
            1 -> {
                val activity = host as GroupProfileActivity
                val state = value as InviteBatchState
                // Same as kind 0, but it refreshes the member count before clearing the batch.
                if (!state.isComplete) return
                ThemedToast.show(activity, state.summaryText)
                activity.refreshMemberCount()
                (source as CrdtGroupManager).inviteDispatcher
                    .clearBatch(extra as String)
            }
            2 -> {
                val collector = host as FlowCollector<Any?>
                val result = U(
                    source as androidx.room.j0_2, true, false,
                    extra as (Any?) -> Any?
                )
                collector.emit(result)
            }
            3 -> {
                val changed = host as Ref.BooleanRef
                // Once one value fails the predicate, every later value is forwarded without
                // testing. For example, if the predicate returns true, false, true, only the
                // second and third values are emitted.
                if (changed.element) {
                    (source as FlowCollector<Any?>).emit(value)
                    return
                }
                // A value for which the predicate returns true is dropped, and the flag stays
                // false.
                if ((extra as suspend (Any?) -> Boolean).invoke(value)) return
                changed.element = true
                (source as FlowCollector<Any?>).emit(value)
            }
            else -> {
                // Reached by the two-argument constructor's kind 4 and by any unmatched kind from
                // the four-argument one. In that case host must be a CoroutineContext and extra a
                // suspend lambda.
                a(host as CoroutineContext, value, source, extra as suspend (Any?) -> Unit)
            }
        }
    }
}
