package logqueue;

import java.util.Queue;

import logapi.LogChannel;
import logevents.LogRecord;

/**
 * Stand-in for SLF4J's EventRecordingLogger: while no real logger is bound, each message is kept
 * in the queue for replay.
 */
public final class QueueingLogger implements LogChannel {
    public Object owner;
    public String name;
    public Queue queue;

    @Override
    @SuppressWarnings("unchecked")
    public void logWithArg(String format, Object arg) {
        queue.add(new LogRecord(name, org.slf4j.helpers.MessageFormatter.format(format, arg).getMessage()));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void logEvent() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public void logMessage(String msg) {
        queue.add(new LogRecord(name, msg));
    }
}
