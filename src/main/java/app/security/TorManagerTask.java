/*
 * Runs work on the held TorManager on whichever thread executes it.
 */
package app.security;

import com.veldato.crypto.TorManager;

// Runnable for TorManager work, chosen by classId.
public final class TorManagerTask implements Runnable {
    public final int classId;
    public final TorManager torManager;

    public TorManagerTask(TorManager torManager, int i) {
        this.classId = i;
        this.torManager = torManager;
    }

    @Override
    public final void run() {
        switch (this.classId) {
            case 0:
                TorManager.runStartupLambda(this.torManager);
                break;
            // Any classId other than 0 runs the shutdown lambda.
            default:
                TorManager.runShutdownLambda(this.torManager);
                break;
        }
    }
}
