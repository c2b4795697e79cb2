package app.tor

import java.util.concurrent.ConcurrentHashMap

/** Consecutive failed sends per onion address; cleared when circuits are rotated. */
object RetryFailureRegistry {
    val entries: MutableMap<String, Int> = ConcurrentHashMap()

    val failures: MutableMap<String, Int> get() = entries
}
