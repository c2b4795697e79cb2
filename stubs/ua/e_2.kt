package ua

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.ProducerScope
import kotlin.coroutines.CoroutineContext

/** Stand-in for kotlinx.coroutines' ChannelFlow (renamed): context `a_3`, capacity `b`, overflow `c`. */
abstract class e_2(
    @JvmField val a_3: CoroutineContext,
    @JvmField val b: Int,
    @JvmField val c: BufferOverflow,
) {
    abstract suspend fun collectTo(scope: ProducerScope<Any?>)
}
