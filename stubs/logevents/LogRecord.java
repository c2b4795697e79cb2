package logevents;

/** Stand-in for SLF4J's LoggingEvent: a message recorded for later replay. */
public final class LogRecord {
    public final String loggerName;
    public final String message;
    public final long timeStamp;

    public LogRecord(String loggerName, String message) {
        this.loggerName = loggerName;
        this.message = message;
        this.timeStamp = System.currentTimeMillis();
    }
}
