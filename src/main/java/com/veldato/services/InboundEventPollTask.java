/*
 * Defers a call to TorService$startInboundEventPoller$1.prependLittleEndianLong(timestamp,
 * payload) until invoke, and returns its result. The constructor keeps the array reference rather
 * than a copy, so writes to the array before invoke are seen.
 */
package com.veldato.services;

import kotlin.jvm.functions.Function0;

public final class InboundEventPollTask implements Function0 {
    public final byte[] payload;
    public final long timestamp;

    public InboundEventPollTask(byte[] payload, long timestamp) {
        this.payload = payload;
        this.timestamp = timestamp;
    }

    @Override
    public final Object invoke() {
        byte[] payload = this.payload;
        return TorService$startInboundEventPoller$1.prependLittleEndianLong(timestamp, payload);
    }
}
