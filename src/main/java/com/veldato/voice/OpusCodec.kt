package com.veldato.voice

import io.github.jaredmdobson.concentus.OpusApplication
import io.github.jaredmdobson.concentus.OpusDecoder
import io.github.jaredmdobson.concentus.OpusEncoder

/** Opus for call audio: 16 kHz mono, 20 ms frames, through the pure-Java Concentus codec. */
class OpusCodec {
    private var encoder: OpusEncoder? = null
    private var decoder: OpusDecoder? = null

    fun initEncoder() {
        encoder = OpusEncoder(SAMPLE_RATE, 1, OpusApplication.OPUS_APPLICATION_VOIP)
    }

    fun initDecoder() {
        decoder = OpusDecoder(SAMPLE_RATE, 1)
    }

    /** One frame of FRAME_SAMPLES samples to one Opus packet. */
    fun encode(pcm: ShortArray): ByteArray {
        val out = ByteArray(MAX_PACKET)
        val size = encoder!!.encode(pcm, 0, FRAME_SAMPLES, out, 0, out.size)
        return out.copyOf(size)
    }

    /** One Opus packet to its samples. */
    fun decode(packet: ByteArray): ShortArray {
        val pcm = ShortArray(FRAME_SAMPLES)
        val samples = decoder!!.decode(packet, 0, packet.size, pcm, 0, FRAME_SAMPLES, false)
        return pcm.copyOf(samples)
    }

    companion object {
        const val SAMPLE_RATE = 16_000
        const val FRAME_MS = 20
        const val FRAME_SAMPLES = SAMPLE_RATE * FRAME_MS / 1000
        private const val MAX_PACKET = 1275
    }
}
