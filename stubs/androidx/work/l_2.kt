package androidx.work

import java.util.concurrent.CountDownLatch

/** Stand-in for WorkManager's job-backed future (renamed): `a` is the future it completes, `h` sets it. */
class l_2 {
    val a = Slot()

    class Slot {
        private val done = CountDownLatch(1)
        @Volatile var value: Any? = null
            private set

        fun h(result: Any?): Boolean {
            value = result
            done.countDown()
            return true
        }

        fun get(): Any? {
            done.await()
            return value
        }
    }
}
