package n1

import java.util.concurrent.atomic.AtomicBoolean

/** Stand-in for Compose UI's global snapshot manager (renamed): `b` is set while an apply is pending. */
object d1_2 {
    @JvmField val b = AtomicBoolean(false)
}
