package ua

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext

/**
 * Stand-in for kotlinx.coroutines' internal emit-in-another-context helper (renamed): runs the
 * block on the value in the given context.
 */
suspend fun a(context: CoroutineContext, value: Any?, countOrElement: Any?, block: suspend (Any?) -> Unit) =
    withContext(context) { block(value) }
