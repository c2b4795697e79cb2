package u9

/** Kotlin's MapsKt helpers under their renamed facade: i0 is mapCapacity. */
object w_2 {
    @JvmStatic
    fun i0(expectedSize: Int): Int = if (expectedSize < 3) expectedSize + 1 else expectedSize + expectedSize / 3
}
