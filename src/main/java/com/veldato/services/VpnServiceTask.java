/*
 * Runs one job on a service chosen by opcode. The field is typed as Service so it can hold either
 * target class. Opcodes 0 to 4 cast it to TorVpnService, while any other value casts it to
 * VoiceTorService. A service of the wrong class throws ClassCastException when the task runs, not
 * when it is built.
 */
package com.veldato.services;

import android.app.Service;

public final class VpnServiceTask implements Runnable {
    public final int opcode;
    public final Service service;

    public VpnServiceTask(Service service, int opcode) {
        this.opcode = opcode;
        this.service = service;
    }

    @Override
    public final void run() {
        int opcode = this.opcode;
        Service service = this.service;
        switch (opcode) {
            case 0:
                TorVpnService.runStartupTask((TorVpnService) service);
                return;
            case 1:
                TorVpnService.runShutdownTask((TorVpnService) service);
                return;
            case 2:
                TorVpnService.runRestartTask((TorVpnService) service);
                return;
            case 3:
                TorVpnService.runCleanupTask((TorVpnService) service);
                return;
            case 4:
                TorVpnService.runStatusUpdateTask((TorVpnService) service);
                return;
            default:
                VoiceTorService.runBackgroundTask((VoiceTorService) service);
                return;
        }
    }
}
