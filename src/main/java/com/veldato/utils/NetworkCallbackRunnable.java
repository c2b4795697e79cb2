/*
 * Runs a stored Function0 in one of four ways chosen by opcode. Opcodes 0, 1 and 2 hand it to the
 * available, lost and changed helpers of
 * MessageDeliveryUi$registerNetworkChangeCallback$callback$1. Opcode 3 and any other value call it
 * directly.
 */
package com.veldato.utils;

import kotlin.jvm.functions.Function0;

public final class NetworkCallbackRunnable implements Runnable {
    public final int opcode;
    public final Function0 task;

    public NetworkCallbackRunnable(int opcode, Function0 task) {
        this.opcode = opcode;
        this.task = task;
    }

    @Override
    public final void run() {
        int opcode = this.opcode;
        Function0 task = this.task;
        switch (opcode) {
            case 0:
                MessageDeliveryUi$registerNetworkChangeCallback$callback$1.invokeOnAvailable(task);
                return;
            case 1:
                MessageDeliveryUi$registerNetworkChangeCallback$callback$1.invokeOnLost(task);
                return;
            case 2:
                MessageDeliveryUi$registerNetworkChangeCallback$callback$1.invokeOnChanged(task);
                return;
            case 3:
                // The task's return value is dropped, since run returns void.
                task.invoke();
                return;
            default:
                task.invoke();
                return;
        }
    }
}
