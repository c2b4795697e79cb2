package ra

import kotlinx.coroutines.MainCoroutineDispatcher
import kotlin.coroutines.CoroutineContext

/** The main-thread dispatcher under its renamed type name; it hands work to Dispatchers.Main. */
class d_2(private val main: MainCoroutineDispatcher) : MainCoroutineDispatcher() {
    /** The main thread's handler, on which delayed resumes are posted. */
    @JvmField val c: android.os.Handler = android.os.Handler(android.os.Looper.getMainLooper())

    override val immediate: MainCoroutineDispatcher get() = main.immediate

    override fun isDispatchNeeded(context: CoroutineContext): Boolean = main.isDispatchNeeded(context)

    override fun dispatch(context: CoroutineContext, block: Runnable) = main.dispatch(context, block)
}
