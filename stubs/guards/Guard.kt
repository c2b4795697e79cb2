package guards

/** Stand-in for an outlined "cannot happen" failure. */
object Guard {
    fun fail(): Nothing = throw IllegalStateException("Check failed.")
}
