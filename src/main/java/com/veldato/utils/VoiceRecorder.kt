package com.veldato.utils

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.AudioTrack
import android.media.MediaRecorder
import com.veldato.crypto.KeyManager
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import kotlin.concurrent.thread

/**
 * Voice messages: records 16 kHz mono PCM from the microphone into a WAV, keeps recordings
 * encrypted at rest under filesDir/voice_messages, and plays a WAV back.
 */
class VoiceRecorder(private val context: Context) {

    @Volatile
    private var recorder: AudioRecord? = null
    private var worker: Thread? = null
    private val pcm = ByteArrayOutputStream()

    /** Seconds recorded so far (0 when not recording). */
    val currentDuration: Int
        get() = if (recorder == null) 0 else synchronized(pcm) { pcm.size() } / BYTES_PER_SECOND

    @SuppressLint("MissingPermission")
    fun startRecording(): Boolean = try {
        val size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT).coerceAtLeast(MIN_BUFFER)
        val active = AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size)
        try {
            active.startRecording()
        } catch (e: Exception) {
            active.release()
            throw e
        }
        synchronized(pcm) { pcm.reset() }
        recorder = active
        worker = thread(name = "voice-recorder") {
            val buffer = ByteArray(size)
            while (recorder === active) {
                val read = active.read(buffer, 0, buffer.size)
                if (read > 0) synchronized(pcm) { pcm.write(buffer, 0, read) }
            }
        }
        true
    } catch (e: Exception) {
        recorder?.release()
        recorder = null
        false
    }

    /** Stops and returns the recording as a WAV; nothing is left on disk. */
    fun stopRecording(): ByteArray? {
        val active = recorder ?: return null
        recorder = null
        worker?.join(STOP_WAIT_MS)
        active.stop()
        active.release()
        val samples = synchronized(pcm) { pcm.toByteArray().also { pcm.reset() } }
        return if (samples.isEmpty()) null else wav(samples)
    }

    /** Stores a voice message encrypted; returns its path, or null when it could not be written. */
    fun saveVoiceMessage(audioBytes: ByteArray, durationSeconds: Int): String? = try {
        val dir = File(context.filesDir, "voice_messages").apply { mkdirs() }
        val file = File(dir, "${UUID.randomUUID()}_${durationSeconds}s.enc")
        file.writeBytes(KeyManager.getInstance(context).encryptImageFile(audioBytes))
        file.path
    } catch (e: Exception) {
        null
    }

    companion object {
        private const val SAMPLE_RATE = 16_000
        private const val BYTES_PER_SECOND = SAMPLE_RATE * 2
        private const val HEADER = 44
        private const val MIN_BUFFER = 2048
        private const val STOP_WAIT_MS = 1_000L

        /** Whole seconds of sound in a WAV recorded here (at least 1). */
        @JvmStatic
        fun durationSeconds(wav: ByteArray): Int = ((wav.size - HEADER) / BYTES_PER_SECOND).coerceAtLeast(1)

        /** Plays a WAV's 16-bit mono samples on the speaker; returns when they are written. */
        @JvmStatic
        fun play(wav: ByteArray) {
            if (wav.size <= HEADER) return
            val rate = ByteBuffer.wrap(wav, 24, 4).order(ByteOrder.LITTLE_ENDIAN).int
            val track = AudioTrack(
                AudioManager.STREAM_MUSIC, rate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                AudioTrack.getMinBufferSize(rate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT).coerceAtLeast(MIN_BUFFER),
                AudioTrack.MODE_STREAM,
            )
            try {
                track.play()
                track.write(wav, HEADER, wav.size - HEADER)
                track.stop()
            } finally {
                track.release()
            }
        }

        private fun wav(samples: ByteArray): ByteArray = ByteBuffer.allocate(HEADER + samples.size).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray()).putInt(36 + samples.size).put("WAVE".toByteArray())
            put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(SAMPLE_RATE).putInt(BYTES_PER_SECOND).putShort(2).putShort(16)
            put("data".toByteArray()).putInt(samples.size).put(samples)
        }.array()
    }
}
