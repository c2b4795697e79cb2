/*
 * Gives access to the process-wide TorManager, created lazily under a lock, and waits for a hidden
 * service hostname. waitForOnionHostname polls a "hostname" file in the given directory every 250
 * ms, reading the bootstrap status on each pass. It returns the first trimmed content that ends in
 * ".onion" and is at least 20 characters long. After 60000 ms without such a value it reports the
 * directory path and returns null.
 */
package app.security;

import android.content.Context;
import android.util.Log;

import com.veldato.crypto.RustBridge;
import com.veldato.crypto.TorManager;

import files.FileResolver;
import format.StringFormatter;

import java.io.File;
import java.util.Objects;

import strings.StringOps;
import strings.StringUtils;

public final class TorManagerProvider {
    // Polls the hidden service directory for up to 60 s until a valid .onion hostname appears.
    public static final String waitForOnionHostname(TorManagerProvider torManagerProvider, File file) throws InterruptedException {
        File hostnameFile = new File(file, "hostname");
        long startTime = System.currentTimeMillis();
        int lastStatus = -1;
        // The deadline is checked before each pass, so the loop polls about 240 times at most.
        while (System.currentTimeMillis() - startTime < 60000) {
            try {
                int bootstrapStatus = RustBridge.INSTANCE.getBootstrapStatus();
                if (bootstrapStatus != lastStatus && bootstrapStatus >= 0) {
                    lastStatus = bootstrapStatus;
                }
            } catch (Exception unused) {
            }
            if (hostnameFile.exists()) {
                try {
                    String hostname = StringUtils.trim(FileResolver.readText(hostnameFile)).toString();
                    // A name such as "abc.onion" (9 characters) is logged as invalid and polling
                    // continues; a 62-character name passes.
                    if (StringOps.endsWith(hostname, ".onion", false) && hostname.length() >= 20) {
                        System.currentTimeMillis();
                        return hostname;
                    }
                    Log.w("TorManager", "Invalid .onion address format: " + hostname + " (length: " + hostname.length() + ")");
                } catch (Exception e) {
                    StringFormatter.logPrefixed("Error reading hostname file: ", e.getMessage(), "TorManager");
                }
            }
            Thread.sleep(250L);
        }
        com.sun.jna.c_2.o(androidx.camera.camera2.internal.d_2.n("Hidden service hostname not ready after 60000ms: ", file.getAbsolutePath()));
        return null;
    }

    /**
     * Same double-checked pattern as KeyManagerProvider: an unlocked read, then a recheck and
     * creation inside synchronized(this), using the application context.
     */
    public final TorManager getTorManager(Context context) {
        TorManager torManager = TorManager.instance;
        if (torManager == null) {
            TorManager created;
            synchronized (this) {
                created = TorManager.instance;
                if (created == null) {
                    created = new TorManager(Objects.requireNonNull(context.getApplicationContext()));
                    TorManager.instance = created;
                }
            }
            return created;
        }
        return torManager;
    }
}
