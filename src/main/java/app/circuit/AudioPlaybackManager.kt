package app.circuit

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import com.veldato.voice.OpusCodec
import java.util.concurrent.PriorityBlockingQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The speaker during a call: received Opus packets wait in a small jitter queue in sequence order,
 * are decoded and played. Per circuit it keeps the share of packets that came too late to play
 * (pendingStats, since the last time they were sent to the peer); the manager is that map's lock.
 */
class AudioPlaybackManager(private val context: Context, private val opusCodec: OpusCodec) {
    val pendingStats = LinkedHashMap<Int, Double>()
    private val received = HashMap<Int, Long>()
    private val late = HashMap<Int, Long>()
    private val queue = PriorityBlockingQueue<Pair<Long, ByteArray>>(16, compareBy { it.first })
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var track: AudioTrack? = null
    private val trackLock = Any()

    @Volatile
    private var lastPlayedSeq = -1L

    fun attachSession(sessionId: Int) {
        val format = AudioFormat.Builder().setSampleRate(OpusCodec.SAMPLE_RATE).setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
            .setEncoding(AudioFormat.ENCODING_PCM_16BIT).build()
        val attributes = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build()
        val size = AudioTrack.getMinBufferSize(OpusCodec.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)
            .coerceAtLeast(OpusCodec.FRAME_SAMPLES * 4)
        val session = if (sessionId > 0) sessionId else AudioManager.AUDIO_SESSION_ID_GENERATE
        track = AudioTrack(attributes, format, size, AudioTrack.MODE_STREAM, session).apply { play() }
        scope.launch { playAudio() }
    }

    fun setSpeakerEnabled(enabled: Boolean) {
        (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).isSpeakerphoneOn = enabled
    }

    fun enqueuePacket(packet: ByteArray, circuitId: Byte, seq: Long) {
        val circuit = circuitId.toInt()
        synchronized(this) {
            // A circuit missing from pendingStats had its window sent: its counts start again.
            if (circuit !in pendingStats) {
                received[circuit] = 0
                late[circuit] = 0
            }
            val count = received.getValue(circuit) + 1
            received[circuit] = count
            if (seq <= lastPlayedSeq) late[circuit] = late.getValue(circuit) + 1
            pendingStats[circuit] = late.getValue(circuit) * 100.0 / count
        }
        if (seq > lastPlayedSeq) queue.put(seq to packet)
    }

    fun drainStats(): LinkedHashMap<Int, Double> = synchronized(this) { LinkedHashMap(pendingStats) }

    /** Plays in sequence order; a gap waits up to three frames for the packet that fills it. */
    private suspend fun playAudio() {
        var waited = 0
        while (scope.isActive) {
            val next = queue.peek()
            if (next == null || (next.first > lastPlayedSeq + 1 && lastPlayedSeq >= 0 && waited < 3)) {
                if (next != null) waited++
                delay(OpusCodec.FRAME_MS.toLong())
                continue
            }
            queue.remove(next)
            waited = 0
            if (next.first <= lastPlayedSeq) continue
            lastPlayedSeq = next.first
            val pcm = opusCodec.decode(next.second)
            val bytes = ByteArray(pcm.size * 2)
            pcm.forEachIndexed { i, sample ->
                bytes[2 * i] = sample.toInt().toByte()
                bytes[2 * i + 1] = (sample.toInt() shr 8).toByte()
            }
            synchronized(trackLock) { track?.write(bytes, 0, bytes.size) }
        }
    }

    fun release() {
        scope.cancel()
        synchronized(trackLock) {
            track?.run {
                stop()
                release()
            }
            track = null
        }
    }
}
