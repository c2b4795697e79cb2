package errors

/** Stand-in for an outlined requirement failure. */
object Errors {
    fun illegalArgument(message: String): Nothing = throw IllegalArgumentException(message)
}
