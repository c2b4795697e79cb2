package app.work;

import androidx.room.concurrent.FileLock;

/** Room's per-name file lock under its renamed name. */
public final class LockTracer {
    public final FileLock fileLock;

    public LockTracer(String name) {
        this.fileLock = new FileLock(name);
    }
}
