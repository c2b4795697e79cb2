/*
 * Gives every instance built with the same name the same ReentrantLock, kept in a static
 * name-to-lock map guarded by globalLock, and optionally a LockTracer for that name.
 */
package blocking;

import java.util.LinkedHashMap;
import java.util.concurrent.locks.ReentrantLock;

import app.work.LockTracer;

import sync.LockObject;

public final class NamedLock {
    public static final LockObject globalLock = new LockObject();
    public static final LinkedHashMap lockMap = new LinkedHashMap();


    public final ReentrantLock lock;
    public final LockTracer tracer;

    public NamedLock(String name, boolean toggle) {
        // A null name throws NullPointerException here, before the map is touched.
        name.getClass();
        Object globalLock = NamedLock.globalLock;
        // One shared lock per name, created on first use.
        synchronized (globalLock) {
            LinkedHashMap lockMap = NamedLock.lockMap;
            Object fallbackLock = lockMap.get(name);
            if (fallbackLock == null) {
                fallbackLock = new ReentrantLock();
                lockMap.put(name, fallbackLock);
            }

            this.lock = (ReentrantLock) fallbackLock;
        }

        // tracer is null unless toggle is true, so callers must check it before use.
        this.tracer = toggle ? new LockTracer(name) : null;
    }
}
