/*
 * Adapts a Kotlin Function1 to java.util.function.Function for use with Java APIs. Each apply
 * passes the wrapped function and the input to a MessageService helper chosen by opcode. Opcodes 0
 * to 2 use MessageService itself, while 3 and any other value use its Companion.
 */
package com.veldato.services;

import java.util.function.Function;

import kotlin.jvm.functions.Function1;

public final class MessageServiceApplyFunction implements Function {
    public final int opcode;
    public final Function1 function;

    public MessageServiceApplyFunction(int opcode, Function1 function) {
        this.opcode = opcode;
        this.function = function;
    }

    @Override
    public final Object apply(final Object o) {
        // This cast runs before the switch, so every opcode needs the wrapped function to be a
        // MessageServiceFunction, or apply throws ClassCastException.
        MessageServiceFunction function = (MessageServiceFunction) this.function;
        switch (opcode) {
            case 0:
                return MessageService.applyMutexMapper(function, o);
            case 1:
                return MessageService.invokeImmediateDeliveryAction(function, o);
            case 2:
                return MessageService.invokeSendChainAction(function, o);
            case 3:
                return MessageService.Companion.applyDiagnosticsFactory(function, o);
            default:
                return MessageService.Companion.applyRetryableFactory(function, o);
        }
    }
}
