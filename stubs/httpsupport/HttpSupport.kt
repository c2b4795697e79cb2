package httpsupport

import java.util.concurrent.ThreadFactory

/** Stand-in for OkHttp's internal constants. */
object HttpSupport {
    @JvmField val EMPTY_BYTES = ByteArray(0)
    const val CLIENT_NAME = "OkHttp"
}

/** Stand-in for OkHttp's named thread factory. */
class NamedThreadFactory(private val name: String, private val daemon: Boolean) : ThreadFactory {
    override fun newThread(runnable: Runnable): Thread = Thread(runnable, name).apply { isDaemon = daemon }
}
