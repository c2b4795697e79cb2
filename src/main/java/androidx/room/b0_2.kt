/*
 * A one-argument function object with a single capture that runs one of more than twenty bodies,
 * chosen by caseId. The bodies cover database and open-helper wiring, future completion,
 * effect-loop shutdown, placement and alignment-line collection, snapshot id allocation, read
 * recording, drag-and-drop tree traversal, collection printing and cached font loading. Each
 * branch casts the argument and the capture to its own expected types. Cases 16 and 17 delegate to
 * private helpers. Case 20 builds new instances of this class to recurse through a subtree.
 */
package androidx.room

import android.content.res.Configuration
import channels.SignalChannel
import collection.CacheMap
import collection.ObjectIntTable
import collection.PrintableCollection
import diagnostics.Checks
import dragdrop.DropTargetNode
import drawing.DrawContext
import errors.ErrorReporter
import fonts.FontRequest
import fonts.FontResolver
import fonts.FontResult
import handlers.EventHandler
import handlers.HandlerEvent
import layers.DrawLayer
import layout.AlignmentKey
import layout.PlaceableItem
import layout.PlacementReceiver
import locks.LockObject
import nodes.AlignmentCollector
import nodes.AlignmentOwner
import nodes.LayoutEntry
import nodes.OwnerNode
import nodes.TraversalDecision
import nodes.TreeTraversal
import platform.DrawHost
import platform.FrameScheduler
import platform.InteropNode
import platform.InteropOwner
import runtime.CaptureLambda
import runtime.EffectLoop
import runtime.LocalScope
import runtime.LoopState
import runtime.MutableValue
import runtime.ValueRecorder
import semantics.PropertyAccessors
import semantics.PropertyKeys
import semantics.PropertyReceiver
import snapshots.ChildSnapshot
import snapshots.SnapshotIds
import snapshots.SnapshotRegistry
import snapshots.StateObserver
import snapshots.StateSnapshot
import supportdb.SupportDatabase
import targets.TargetModifier
import wrappers.Wrapping
import java.util.ArrayList
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Lambda

class b0_2(
    @JvmField val caseId: Int,
    @JvmField val capture: Any?,
) : Lambda<Any?>(1), (Any?) -> Any? {

    /**
     * Selects case 19, with ref as the capture.
     */
    constructor(ownerNode: OwnerNode, dropTarget: DropTargetNode, ref: kotlin.jvm.internal.t) :
            this(19, ref)

    /**
     * Selects case 16, so invoking the instance runs applySnapshotResult with the captured
     * function.
     */
    constructor(function: (Any?) -> Any?) :
            this(16, function)

    /**
     * Invokes the captured function on the ids and expects a StateSnapshot back. Under the
     * registry lock, it adds that snapshot's current id to the registry's open ids before
     * returning the snapshot.
     */
    private fun applySnapshotResult(argument: Any?): Any? {
        val ids = argument as SnapshotIds
        val snapshot = (capture as (Any?) -> Any?).invoke(ids) as StateSnapshot
        synchronized(SnapshotRegistry.lock) {
            SnapshotRegistry.openIds = SnapshotRegistry.openIds.including(snapshot.currentId())
        }
        return snapshot
    }

    /**
     * Under the observer's lock, records the value as read by the current scope. currentScope must
     * be non-null here, because the !! throws otherwise.
     */
    private fun scheduleRecomposition(value: Any?): Any? {
        val observer = capture as StateObserver
        synchronized(observer.lock) {
            val scopeMap = observer.currentMap
            val scope = scopeMap.currentScope!!
            val token = scopeMap.currentToken
            var reads = scopeMap.currentScopeReads
            // Creates the per-scope reads table lazily and registers it in scopeToValues, so later
            // reads by the same scope reuse it.
            if (reads == null) {
                reads = ObjectIntTable()
                scopeMap.currentScopeReads = reads
                scopeMap.scopeToValues.set(scope, reads)
            }
            scopeMap.recordRead(value, token, scope, reads)
        }
        return Unit
    }

    /**
     * The result type depends on the branch. It may be Unit, true, a snapshot, a traversal
     * decision, a string or a font value.
     */
    override fun invoke(p1: Any?): Any? {
        return when (caseId) {
            0 -> {
                val database = p1 as SupportDatabase
                (capture as d0_2).g = database
                Unit
            }

            1 -> {
                val configuration = p1 as b_2
                (capture as j0_2).createOpenHelper(configuration)
            }

            // Settles the captured future from a completion cause. A null cause requires the
            // future to be done already; otherwise a failed requirement is reported and null is
            // returned.
            2 -> {
                val error = p1 as Throwable?
                val future = (capture as androidx.work.l_2).a
                if (error == null) {
                    if (!future.isDone()) {
                        ErrorReporter.failedRequirement("Failed requirement.")
                        return null
                    }
                } else if (error is CancellationException) {
                    future.cancel(true)
                } else {
                    // Unwraps one level, so a RuntimeException wrapping an IOException fails the
                    // future with the IOException.
                    future.setFailure(error.cause ?: error)
                }
                Unit
            }

            3 -> {
                val event = p1 as HandlerEvent
                (capture as EventHandler).handle(event)
                Unit
            }

            4 -> {
                val context = p1 as DrawContext
                (capture as DrawLayer).draw(context)
                Unit
            }

            // Wraps the cause in a CancellationException, then shuts the loop down under its lock.
            5 -> {
                val cause = p1 as Throwable?
                val exception = CancellationException("Recomposer effect job completed")
                exception.initCause(cause)
                val loop = capture as EffectLoop
                synchronized(loop.lock) {
                    val job = loop.job
                    // With a live job, the state moves from null to ShuttingDown (only if still
                    // null), the job is cancelled, the pending continuation is dropped and a
                    // completion callback is attached. With no job, the state goes straight to
                    // ShutDown and the exception is kept as the close cause.
                    if (job != null) {
                        loop.state.compareAndSet(null, LoopState.ShuttingDown)
                        val sharedState = EffectLoop.sharedState
                        job.cancelWith(exception)
                        loop.pendingContinuation = null
                        job.onCompletion(CaptureLambda(loop, 2, cause))
                    } else {
                        loop.closeCause = exception
                        loop.state.compareAndSet(null, LoopState.ShutDown)
                    }
                }
                Unit
            }

            6 -> {
                (capture as ValueRecorder).record(p1)
                Unit
            }

            7 -> {
                val receiver = p1 as PlacementReceiver
                // Places every captured item in list order, and each item is cast to
                // PlaceableItem.
                val items = capture as ArrayList<*>
                val size = items.size
                for (index in 0 until size) {
                    PlacementReceiver.placeItem(receiver, items[index] as PlaceableItem)
                }
                Unit
            }

            8 -> {
                val owner = p1 as AlignmentOwner
                val collector = capture as AlignmentCollector
                // Unplaced owners contribute nothing. A dirty alignment state is refreshed by
                // laying out children before its lines are read.
                if (owner.isPlaced()) {
                    if (owner.alignmentState().dirty) {
                        owner.layoutChildren()
                    }
                    for (entry in owner.alignmentState().lines.entries) {
                        AlignmentCollector.addAlignmentLine(
                            collector,
                            entry.key as AlignmentKey,
                            (entry.value as Number).toInt(),
                            owner.innerCoordinator(),
                        )
                    }
                    // Walks the coordinator chain up to the collector's owner.
                    var coordinator = owner.innerCoordinator().next!!
                    // The chain must reach the collector owner's inner coordinator, because a null
                    // next throws at the !! first.
                    while (coordinator != (collector.owner as AlignmentOwner).innerCoordinator()) {
                        for (key in collector.linesOf(coordinator).keys) {
                            AlignmentCollector.addAlignmentLine(collector, key, collector.positionOf(coordinator, key), coordinator)
                        }
                        coordinator = coordinator.next!!
                    }
                }
                Unit
            }

            9 -> {
                val entry = p1 as LayoutEntry
                (capture as EntryTracker).track(entry)
                true
            }

            10 -> {
                val target = p1 as TargetModifier
                (capture as kotlin.jvm.internal.x_2).a = target
                true
            }

            11 -> {
                // Stores a copy, so later changes to the passed Configuration do not alter the
                // stored value.
                val configuration = p1 as Configuration
                (capture as MutableValue).setValue(Configuration(configuration))
                Unit
            }

            12 -> {
                val scope = p1 as LocalScope
                val owner = capture as InteropOwner
                InteropNode(owner)
            }

            13 -> {
                val unit = Unit
                // Only the caller that flips the flag from false to true offers to the channel.
                // Further calls send nothing while it stays true.
                if (FrameScheduler.scheduled.compareAndSet(false, true)) {
                    (capture as SignalChannel).offer(unit)
                }
                unit
            }

            14 -> {
                val context = p1 as DrawContext
                val host = capture as DrawHost
                val surface = context.drawParams().canvas()
                val callback = host.drawCallback
                // Drawing is skipped when no callback is set.
                if (callback != null) {
                    callback.invoke(surface, context.drawParams().graphicsLayer as DrawLayer)
                }
                Unit
            }

            15 -> {
                val ids = p1 as SnapshotIds
                // Post-increment under the lock gives each snapshot a distinct id: with nextId at
                // 7, this snapshot gets 7 and nextId becomes 8.
                val snapshotId = synchronized(SnapshotRegistry.lock) {
                    SnapshotRegistry.nextId++
                }
                val observer = capture as (Any?) -> Any?
                ChildSnapshot(snapshotId, ids, observer)
            }

            16 -> applySnapshotResult(p1)

            17 -> scheduleRecomposition(p1)

            18 -> {
                val receiver = p1 as PropertyReceiver
                val text = capture as String
                val delegatedProperties = PropertyAccessors.delegatedProperties
                // Sets the wrapped captured text under the string property key.
                receiver.set(PropertyKeys.stringKey, Wrapping.wrap(text))
                Unit
            }

            19 -> {
                val target = p1 as DropTargetNode
                val decision: TraversalDecision
                // Unattached targets are skipped together with their subtree. Attached ones must
                // start the session with a null self reference; otherwise this is reported, and
                // the reference is cleared either way.
                if (!target.attached) {
                    decision = TraversalDecision.SkipSubtreeAndContinueTraversal
                } else {
                    if (target.selfReference != null) {
                        Checks.report("DragAndDropTarget self reference must be null at the start of a drag and drop session")
                    }
                    target.selfReference = null
                    val ref = capture as kotlin.jvm.internal.t
                    ref.a = ref.a
                    decision = TraversalDecision.ContinueTraversal
                }
                decision
            }

            20 -> {
                var decision = TraversalDecision.ContinueTraversal
                val target = p1 as DropTargetNode
                if (!target.node.attached) {
                    decision = TraversalDecision.SkipSubtreeAndContinueTraversal
                } else {
                    // A non-null reference is first visited by a fresh case-20 visitor. Its
                    // descendants are walked only when that visit returns ContinueTraversal.
                    val current = target.selfReference
                    if (current != null) {
                        val ownerNode = capture as OwnerNode
                        val visitor = b0_2(20, ownerNode)
                        if (visitor.invoke(current) == decision) {
                            TreeTraversal.visitDescendants(current, visitor)
                        }
                    }
                    // Both references are cleared after the walk, so the next session starts from
                    // null.
                    target.selfReference = null
                    target.activeTarget = null
                }
                decision
            }

            // Prints a collection that contains itself as "(this)" rather than recursing into its
            // own toString.
            21 -> if (p1 === capture as PrintableCollection) "(this)" else p1.toString()

            else -> {
                val request = p1 as FontRequest
                val resolver = capture as FontResolver
                val family = request.family
                val weight = request.weight
                val style = request.style
                val options = request.options
                // The cache key drops the request's first field and keeps family, weight, style
                // and options.
                val cacheKey = FontRequest(null, family, weight, style, options)
                val cache = resolver.cache
                val loader = CaptureLambda(resolver, 9, cacheKey)
                val lock = cache.first as LockObject
                // A cached result is served only when it is cacheable; otherwise it is dropped and reloaded.
                val cached = synchronized(lock) {
                    val found = (cache.second as CacheMap).get(cacheKey) as FontResult?
                    if (found != null && found.cacheable) {
                        found
                    } else {
                        if (found != null) {
                            (cache.second as CacheMap).remove(cacheKey)
                        }
                        null
                    }
                }
                // On a miss, the loader runs outside the lock, and any exception it throws is
                // rethrown as IllegalStateException.
                if (cached != null) {
                    cached.value
                } else {
                    val result = try {
                        loader.invoke(CaptureLambda(cache, 10, cacheKey)) as FontResult
                    } catch (e: Exception) {
                        throw IllegalStateException("Could not load font", e)
                    }
                    synchronized(cache.first as LockObject) {
                        // Stores the result only if no entry appeared meanwhile and the result is
                        // cacheable. This call still returns its own result either way.
                        if ((cache.second as CacheMap).get(cacheKey) == null && result.cacheable) {
                            (cache.second as CacheMap).put(cacheKey, result)
                        }
                    }
                    result.value
                }
            }
        }
    }
}
