/*
 * Tests an IPFSManager.PinMetadata against a stored value. Opcode 0 treats argument as a String
 * and calls matchesCid. Any nonzero opcode, not only 1, treats argument as a PinMetadata and calls
 * isSamePin.
 */
package com.veldato.services;

import kotlin.jvm.functions.Function1;

public final class PinMetadataPredicate implements Function1 {
    public final int opcode;
    public final Object argument;

    public PinMetadataPredicate(int opcode, Object argument) {
        this.opcode = opcode;
        this.argument = argument;
    }

    @Override
    public final Object invoke(final Object o) {
        return opcode != 0
            ? IPFSManager.isSamePin((IPFSManager.PinMetadata) argument, (IPFSManager.PinMetadata) o)
            : IPFSManager.matchesCid((String) argument, (IPFSManager.PinMetadata) o);
    }
}
