package com.veldato.utils

import android.content.Context
import android.media.MediaRecorder
import com.veldato.crypto.KeyManager
import java.io.File
import java.util.UUID

/**
 * Voice messages: records from the microphone, and keeps recordings encrypted at rest under
 * filesDir/voice_messages.
 */
class VoiceRecorder(private val context: Context) {

    private var recorder: MediaRecorder? = null
    private var outputFile: File? = null
    private var startedAt = 0L

    /** Seconds recorded so far (0 when not recording). */
    val currentDuration: Int
        get() = if (recorder == null) 0 else ((System.currentTimeMillis() - startedAt) / 1000).toInt()

    fun startRecording(): Boolean = try {
        val file = File(context.cacheDir, "recording_${UUID.randomUUID()}.m4a")
        recorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setOutputFile(file.path)
            prepare()
            start()
        }
        outputFile = file
        startedAt = System.currentTimeMillis()
        true
    } catch (e: Exception) {
        recorder?.release()
        recorder = null
        false
    }

    /** Stops and returns the recorded audio, which leaves no plain copy on disk. */
    fun stopRecording(): ByteArray? {
        val active = recorder ?: return null
        recorder = null
        return try {
            active.stop()
            outputFile?.readBytes()
        } catch (e: Exception) {
            null
        } finally {
            active.release()
            outputFile?.let { SecureWipe.secureDeleteFile(it) }
            outputFile = null
        }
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
}
