package qa

import kotlinx.coroutines.Dispatchers

/** kotlinx's Dispatchers under its renamed name: a is Default. */
object j0_2 {
    @JvmField
    val a: xa.e_2 = xa.e_2(Dispatchers.Default)
}
