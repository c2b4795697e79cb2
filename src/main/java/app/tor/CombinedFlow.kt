package app.tor

import app.network.DispatchLambda
import coroutinestart.startUndispatched
import flow.Flow
import flow.FlowCollector
import flowinternal.CombineBlock
import flowinternal.ContextCheckingCollector
import flowinternal.FlowScopeCoroutine
import lambdas.TransformLambda
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * Flow whose behaviour is selected by [kind]:
 *
 *  - 0    -> forwards only `true` values of the wrapped flow
 *  - 1    -> forwards the non-null values of the wrapped flow
 *  - 2    -> runs a collector block against a context-checking collector
 *  - else -> combines an array of flows
 */
class CombinedFlow(
    private val kind: Int,
    private val variant: Any?
) : Flow<Any?> {

    /**
     * Building from a block always selects kind 2.
     */
    constructor(block: suspend FlowCollector<Any?>.() -> Unit) : this(2, block)

    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (kind) {
            0 -> (variant as Flow<Any?>).collect(FilterCollector(collector, 0))
            1 -> (variant as Flow<Any?>).collect(FilterCollector(collector, 1))
            2 -> {
                // Emissions from the block are checked against the context of this collect call.
                val checkedCollector = ContextCheckingCollector(collector, coroutineContext)
                try {
                    (variant as suspend FlowCollector<Any?>.() -> Unit).invoke(checkedCollector)
                } finally {
                    // Runs even when the block throws.
                    checkedCollector.releaseIntercepted()
                }
            }
            else -> {
                // Any kind other than 0, 1 or 2 comes here, so variant must then be an array of
                // flows.
                val sources = variant as Array<Flow<Any?>>
                val block = CombineBlock(
                    sources,
                    DispatchLambda(21, sources),
                    TransformLambda(3, null),
                    collector,
                    null
                )
                // Run the combine block in its own scope coroutine, starting it undispatched
                suspendCoroutineUninterceptedOrReturn<Unit> { continuation ->
                    val coroutine = FlowScopeCoroutine(continuation, continuation.context)
                    // The lambda returns what startUndispatched returns; COROUTINE_SUSPENDED makes
                    // the caller suspend until the scope coroutine resumes it, and any other value
                    // returns at once.
                    startUndispatched(coroutine, coroutine, block)
                }
            }
        }
    }
}
