package com.veldato.services;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Body of the inbound poller's "prefix the connection id" lambda (InboundEventPollTask runs it).
 */
public final class TorService$startInboundEventPoller$1 {
    private TorService$startInboundEventPoller$1() {
    }

    /** payload with value prepended as 8 little-endian bytes. */
    public static byte[] prependLittleEndianLong(long value, byte[] payload) {
        return ByteBuffer.allocate(payload.length + 8).order(ByteOrder.LITTLE_ENDIAN).putLong(value).put(payload).array();
    }
}
