package flow

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first as firstMatching

// kotlinx.coroutines' Flow types and helpers under their renamed package.

typealias Flow<T> = kotlinx.coroutines.flow.Flow<T>

typealias FlowCollector<T> = kotlinx.coroutines.flow.FlowCollector<T>

fun <T> stateFlowOf(value: T): MutableStateFlow<T> = MutableStateFlow(value)

suspend fun <T> kotlinx.coroutines.flow.Flow<T>.first(predicate: suspend (T) -> Boolean): T = firstMatching(predicate)
