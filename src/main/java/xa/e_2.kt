package xa

import kotlinx.coroutines.CoroutineDispatcher
import kotlin.coroutines.CoroutineContext

/** The default dispatcher (kotlinx's DefaultScheduler) under its renamed type name. */
class e_2(private val scheduler: CoroutineDispatcher) : CoroutineDispatcher() {
    override fun isDispatchNeeded(context: CoroutineContext): Boolean = scheduler.isDispatchNeeded(context)

    override fun dispatch(context: CoroutineContext, block: Runnable) = scheduler.dispatch(context, block)
}
