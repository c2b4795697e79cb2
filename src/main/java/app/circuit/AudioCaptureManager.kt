/*
 * Turns mono 16-bit microphone audio into Opus packets during a call. start opens an AudioRecord
 * and a daemon worker that fills one FRAME_SAMPLES frame, encodes it and hands the bytes to
 * onFrame. stop clears audioRecord, which ends the worker's loop, then releases the recorder.
 */
package app.circuit

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.util.Log
import com.veldato.voice.OpusCodec
import kotlin.concurrent.thread

/** The microphone during a call: 20 ms frames, each Opus-encoded and handed to onFrame. */
class AudioCaptureManager(private val context: Context, private val opusCodec: OpusCodec) {
    @Volatile
    var audioRecord: AudioRecord? = null
        private set

    @Volatile
    var onFrame: ((ByteArray) -> Unit)? = null
    private var worker: Thread? = null

    @SuppressLint("MissingPermission")
    fun start() {
        // getMinBufferSize counts bytes, so FRAME_SAMPLES * 4 bytes holds at least two frames of
        // 16-bit samples.
        val size = AudioRecord.getMinBufferSize(OpusCodec.SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
            .coerceAtLeast(OpusCodec.FRAME_SAMPLES * 4)
        val record = AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, OpusCodec.SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size)
        record.startRecording()
        audioRecord = record
        worker = thread(name = "call-capture", isDaemon = true) {
            val frame = ShortArray(OpusCodec.FRAME_SAMPLES)
            var filled = 0
            // This is an identity check, so an older worker also stops once a later start installs
            // a different record.
            while (audioRecord === record) {
                // Nothing is read before the call takes the frames.
                val read = if (onFrame == null) 0 else record.read(frame, filled, frame.size - filled)
                // If onFrame is unset, or read returns zero or an error code, the worker sleeps
                // one frame period and tries again.
                if (read <= 0) {
                    Thread.sleep(OpusCodec.FRAME_MS.toLong())
                    continue
                }
                filled += read
                // Partial reads accumulate at offset filled; a frame is encoded only once all
                // FRAME_SAMPLES samples are present.
                if (filled == frame.size) {
                    filled = 0
                    try {
                        onFrame?.invoke(opusCodec.encode(frame))
                    } catch (e: Exception) {
                        Log.e("AudioCaptureManager", "Frame dropped", e)
                    }
                }
            }
        }
    }

    fun stop() {
        val record = audioRecord ?: return
        audioRecord = null
        // Waits up to one second for the worker to leave its loop, so the recorder is not stopped
        // in the middle of a read.
        worker?.join(1_000)
        record.stop()
        record.release()
    }
}
