package va

import kotlin.coroutines.CoroutineContext

/** Stand-in for kotlinx.coroutines' thread-context element count (renamed): how many elements the context holds. */
fun m(context: CoroutineContext): Any = context.fold(0) { count, _ -> count + 1 }
