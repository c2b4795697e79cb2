package q0

/**
 * Stand-in for Compose's global snapshot bookkeeping (renamed): `b` is the lock, `i.h` the set of
 * state objects changed since the last advance, `a()` advances the global snapshot.
 */
object m_2 {
    @JvmField val b = Any()
    @JvmField val i = Global()

    fun a() {
        synchronized(b) { i.h?.clear() }
    }

    class Global {
        @JvmField var h: Modified? = Modified()
    }

    class Modified : HashSet<Any>() {
        fun h(): Boolean = isNotEmpty()
    }
}
