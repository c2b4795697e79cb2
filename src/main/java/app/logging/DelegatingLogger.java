/*
 * Forwards each logging call to a target chosen at call time. The target is an explicitly set
 * delegate, or the shared no-op logger when the logger was created disabled, or else a
 * QueueingLogger built on first use that carries this logger's name and the shared event queue.
 * Equality and hashing depend on the name alone.
 */
package app.logging;

import java.lang.reflect.Method;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import logapi.LogChannel;
import logevents.LogRecord;
import logqueue.QueueingLogger;

/**
 * A logger implementation which delegates all calls to another logger.
 */
public final class DelegatingLogger implements LogChannel {
    /**
     * Once non-null, every logging call goes here and the disabled flag and queueing logger are
     * bypassed; volatile so a delegate set on one thread is seen by calls on another.
     */
    public volatile LogChannel delegate;
    public final String name;
    public final Queue eventQueue;
    public final boolean disabled;

    /**
     * Null until hasLogMethod first runs; after that it holds the cached answer, including FALSE.
     */
    public Boolean logMethodAvailable;
    public Method logMethod;
    /**
     * Built by getDelegate on first use and reused afterwards, so queued events share one owner
     * and name.
     */
    public QueueingLogger loggingEvent;

    public DelegatingLogger(
            final String name,
            final LinkedBlockingQueue eventQueue,
            final boolean disabled
    ) {
        this.name = name;
        this.eventQueue = eventQueue;
        this.disabled = disabled;
    }

    /** {@inheritDoc} */
    @Override
    public final void logWithArg(
            final String format,
            final Object arg
    ) {
        getDelegate().logWithArg(format, arg);
    }

    /** {@inheritDoc} */
    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || getClass() != obj.getClass()) {
            return false;
        } else {
            final DelegatingLogger other = (DelegatingLogger) obj;
            // Only the name is compared, matching hashCode, so two loggers with the same name are
            // equal whatever their delegates.
            return name.equals(other.name);
        }
    }

    /** {@inheritDoc} */
    @Override
    public final String getName() {
        return name;
    }

    /** {@inheritDoc} */
    @Override
    public final int hashCode() {
        return name.hashCode();
    }

    /** {@inheritDoc} */
    @Override
    public final void logEvent() {
        getDelegate().logEvent();
    }

    /** {@inheritDoc} */
    @Override
    public final void logMessage(final String msg) {
        getDelegate().logMessage(msg);
    }

    /**
     * Returns the delegate if set, a no-op logger when disabled, or else a
     * lazily created logger which queues its events.
     */
    public final LogChannel getDelegate() {
        if (delegate != null) {
            return delegate;
        }
        // Checked after the delegate, so setting a delegate overrides a logger created disabled.
        if (disabled) {
            return NopLogger.INSTANCE;
        }
        // The QueueingLogger is created once, with this logger as owner, its name and the queue
        // passed to the constructor.
        if (loggingEvent == null) {
            final Queue queue = eventQueue;
            final QueueingLogger event = new QueueingLogger();
            event.owner = this;
            event.name = name;
            event.queue = queue;
            loggingEvent = event;
        }
        return loggingEvent;
    }

    /**
     * Tests whether the delegate logger has a {@code log} method taking a
     * {@link LogRecord}; the result is cached.
     */
    public final boolean hasLogMethod() {
        if (logMethodAvailable != null) {
            return logMethodAvailable;
        }
        try {
            // getMethod finds public methods only, inherited ones included, with exactly one
            // LogRecord parameter; the result is never recomputed if the delegate later changes.
            logMethod = delegate.getClass().getMethod("log", LogRecord.class);
            logMethodAvailable = Boolean.TRUE;
        } catch (final NoSuchMethodException e) {
            logMethodAvailable = Boolean.FALSE;
        }
        return logMethodAvailable;
    }
}
