package http

/** Stand-in for a queued HTTP call that the dispatcher can cancel. */
interface HttpCall {
    fun cancel()
}
