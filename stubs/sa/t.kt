package sa

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/** Stand-in for kotlinx.coroutines' producer coroutine (renamed): `c0` starts the block, which fills the channel. */
class t(private val context: CoroutineContext, private val channel: Channel<Any?>) : ReceiveChannel<Any?> by channel {
    fun c0(start: CoroutineStart, receiver: t, block: suspend (ProducerScope<Any?>) -> Unit) {
        val scope = CoroutineScope(context)
        scope.launch(start = start) {
            val producer = object : ProducerScope<Any?>, CoroutineScope by this, SendChannel<Any?> by receiver.channel {
                override val channel: SendChannel<Any?> get() = receiver.channel
            }
            // Closes without a cause even if block throws; kotlinx.coroutines' producer passes the
            // failure on to receivers.
            try {
                block(producer)
            } finally {
                receiver.channel.close()
            }
        }
    }
}
