package ta

import androidx.work.impl.model.WorkSpec
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlin.coroutines.CoroutineContext

// Stand-ins for the flow pieces of WorkManager's constraints tracking (renamed).

/** A callback flow over a producer block. */
class c_2(
    block: suspend (ProducerScope<Any?>) -> Unit,
    context: CoroutineContext,
    capacity: Int,
    overflow: BufferOverflow,
) : Flow<Any?> by channelFlow<Any?>({ block(this) }).buffer(capacity, overflow).flowOn(context)

object w_2 {
    /** The first unmet state among the flows, or true once all are met; repeats are dropped. */
    @Suppress("UNCHECKED_CAST")
    fun d(flows: List<Flow<*>>): Flow<Any?> =
        combine(flows as List<Flow<Any?>>) { states -> states.firstOrNull { it != true } ?: true }.distinctUntilChanged()
}

/** Hands each combined state to the listener for the spec. */
class e_2(private val listener: y4.e_2, private val spec: WorkSpec) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) = listener.a(spec, value)
}
