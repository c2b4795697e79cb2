package ua

import kotlinx.coroutines.flow.FlowCollector

/** Stand-in for combine's per-flow collector (renamed): each value goes to the channel with its flow's index. */
class m_2(private val channel: sa.f_2, private val index: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) = channel.send(IndexedValue(index, value))
}
