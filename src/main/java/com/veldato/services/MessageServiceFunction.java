/*
 * Maps one input to a MessageService or TorService call chosen by opcode, so one class can serve
 * as several Function1 values. Opcodes 0 to 2 need a Long input, 3 and 4 a String, and 5 or any
 * other value a Byte. A different input type throws ClassCastException.
 */
package com.veldato.services;

import kotlin.jvm.functions.Function1;

public final class MessageServiceFunction implements Function1 {
    public final int opcode;

    public MessageServiceFunction(int opcode) {
        this.opcode = opcode;
    }

    @Override
    public final Object invoke(final Object o) {
        switch (opcode) {
            case 0:
                return MessageService.createContactMutex((Long) o);
            case 1:
                return MessageService.lockImmediateDeliveryKey((Long) o);
            case 2:
                return MessageService.getContactSendChainLock((Long) o);
            case 3:
                return MessageService.Companion.createDiagnosticsPeerState((String) o);
            case 4:
                return MessageService.Companion.createPeerStateForKey((String) o);
            case 5:
                return MessageService.Companion.formatHexByte((Byte) o);
            default:
                return TorService.handleIncomingPing2((Byte) o);
        }
    }
}
