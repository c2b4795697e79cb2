package va

import kotlinx.coroutines.Dispatchers

/** The holder of the main dispatcher (kotlinx's MainDispatcherLoader) under its renamed name. */
object n_2 {
    @JvmField
    val a: ra.d_2 = ra.d_2(Dispatchers.Main)
}
