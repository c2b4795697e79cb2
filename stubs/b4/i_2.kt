package b4

import kotlinx.coroutines.channels.Channel
import java.util.concurrent.atomic.AtomicInteger

/** Stand-in for a channel-backed connection pool (renamed): `e` holds the free items, `c` notes a waiter. */
class i_2 {
    val e = Channel<Any?>(Channel.UNLIMITED)
    val waiters = AtomicInteger()

    fun c() {
        waiters.incrementAndGet()
    }
}
