package app.tor

import flow.FlowCollector

/**
 * Forwards values to [downstream]: kind 0 passes only `true` values, any other kind drops nulls.
 */
class FilterCollector(
    private val downstream: FlowCollector<Any?>,
    private val kind: Int
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        when (kind) {
            // Kind 0 needs every value to be a non-null Boolean, or the cast throws.
            0 -> if (value as Boolean) downstream.emit(value)
            else -> if (value != null) downstream.emit(value)
        }
    }
}
