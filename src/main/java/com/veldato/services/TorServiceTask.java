/*
 * Runs one static TorService method, chosen by opcode, on the stored service, so a single Runnable
 * class covers ten different jobs. Opcodes 0 to 8 each pick their own method, and any other value
 * runs runHandleNetworkEvent.
 */
package com.veldato.services;

public final class TorServiceTask implements Runnable {
    public final int opcode;
    public final TorService service;

    /**
     * The constructor takes (service, opcode), the reverse of the field order.
     */
    public TorServiceTask(TorService service, int opcode) {
        this.opcode = opcode;
        this.service = service;
    }

    @Override
    public final void run() {
        int opcode = this.opcode;
        TorService service = this.service;
        // Nothing is caught here, so an exception from the chosen method propagates to whatever
        // thread or executor runs this task.
        switch (opcode) {
            case 0:
                TorService.runProcessReceivedMessage(service);
                return;
            case 1:
                TorService.processReceivedMessage2(service);
                return;
            case 2:
                TorService.runProcessReceivedMessage2(service);
                return;
            case 3:
                TorService.startTorService2(service);
                return;
            case 4:
                TorService.testSocksConnectivity2(service);
                return;
            case 5:
                TorService.handleNetworkEvent2(service);
                return;
            case 6:
                TorService.runNetworkEvent(service);
                return;
            case 7:
                TorService.dispatchNetworkEventPrimary(service);
                return;
            case 8:
                TorService.dispatchNetworkEventSecondary(service);
                return;
            default:
                TorService.runHandleNetworkEvent(service);
                return;
        }
    }
}
