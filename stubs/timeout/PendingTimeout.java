package timeout;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stand-in for Okio's AsyncTimeout queue: a list ordered by deadline under one lock, whose watchdog
 * waits on the condition.
 */
public class PendingTimeout {
    public static final ReentrantLock lock = new ReentrantLock();
    public static final Condition condition = lock.newCondition();
    public static final long idleTimeoutMillis = TimeUnit.SECONDS.toMillis(60);
    public static final long idleTimeoutNanos = TimeUnit.MILLISECONDS.toNanos(idleTimeoutMillis);
    public static final PendingTimeout head = new PendingTimeout();

    public PendingTimeout next;
    public long deadline;
}
