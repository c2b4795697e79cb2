package logapi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.MessageFormatter;

/** Stand-in for SLF4J's LoggerFactory.getLogger: the named SLF4J logger behind a LogChannel. */
public final class LogChannels {
    private LogChannels() {
    }

    public static LogChannel forName(String name) {
        Logger logger = LoggerFactory.getLogger(name);
        return new LogChannel() {
            @Override
            public void logWithArg(String format, Object arg) {
                logger.info(MessageFormatter.format(format, arg).getMessage());
            }

            @Override
            public String getName() {
                return logger.getName();
            }

            @Override
            public void logEvent() {
            }

            @Override
            public void logMessage(String msg) {
                logger.info(msg);
            }
        };
    }
}
