package qa

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/** kotlinx.coroutines' builders under their renamed name: u is launch with its defaults. */
object a0_2 {
    @JvmStatic
    @Suppress("UNUSED_PARAMETER", "UNCHECKED_CAST")
    fun u(scope: CoroutineScope, context: CoroutineContext?, block: Any, defaultsMask: Int): Job =
        scope.launch(context ?: EmptyCoroutineContext) { (block as suspend (CoroutineScope) -> Any?).invoke(this) }
}
