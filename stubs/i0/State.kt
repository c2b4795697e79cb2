package i0

import kotlinx.coroutines.CoroutineScope

// Stand-ins for Compose's produceState producer and its scope (renamed).

fun interface n1_2 {
    suspend fun invoke(scope: CoroutineScope, state: s0_2)
}

class s0_2(@JvmField var value: Any?)
