package app.logging;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.ILoggerFactory;

import logapi.LogChannel;

/**
 * We provide in this class an implementation of the {@link ILoggerFactory} interface.
 */
public final class DelegatingLoggerFactory implements ILoggerFactory {
    /**
     * When set, loggers created afterwards do nothing.
     */
    public boolean disabled = false;

    /**
     * Only touched inside the synchronized getLogger, so a repeated name always returns the same
     * logger.
     */
    public final HashMap loggers = new HashMap();
    /**
     * Shared by every logger this factory creates, so events queued under all names land in one
     * queue.
     */
    public final LinkedBlockingQueue eventQueue = new LinkedBlockingQueue();

    /**
     * Returns the logger registered for the given name, creating it on first use.
     *
     * @param name the name of the logger
     * @return the associated logger
     */
    @Override
    public final synchronized LogChannel getLogger(final String name) {
        DelegatingLogger logger = (DelegatingLogger) loggers.get(name);
        if (logger == null) {
            // The disabled flag is read only at creation, so changing it later affects only names
            // not requested yet.
            logger = new DelegatingLogger(name, eventQueue, disabled);
            loggers.put(name, logger);
        }
        return logger;
    }
}
