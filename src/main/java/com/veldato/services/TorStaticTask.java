/*
 * Runnable that only calls TorService.ensureSocksProxyRunning2 and holds no state.
 */
package com.veldato.services;

public final class TorStaticTask implements Runnable {
    public TorStaticTask() {
    }

    @Override
    public final void run() {
        TorService.ensureSocksProxyRunning2();
    }
}
