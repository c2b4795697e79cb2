package i9

import kotlinx.coroutines.channels.ProducerScope

/** Stand-in for a merged producer block (renamed): kind 6 fills from a channel flow, kind 9 from a constraint controller. */
class l_2(private val owner: Any, @Suppress("unused") private val continuation: Any?, private val kind: Int) :
    suspend (ProducerScope<Any?>) -> Unit {
    override suspend fun invoke(scope: ProducerScope<Any?>) {
        when (kind) {
            6 -> (owner as ua.e_2).collectTo(scope)
            else -> (owner as l6.b_2.Controller).track().collect { scope.send(it) }
        }
    }
}
