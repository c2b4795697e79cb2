package logapi;

import org.slf4j.Logger;
import org.slf4j.Marker;
import org.slf4j.helpers.MessageFormatter;

/**
 * Stand-in for SLF4J's Logger under the renamed name the copied helpers use. The copy keeps only
 * four methods under new names; every SLF4J method leads to them (all levels enabled).
 */
public interface LogChannel extends Logger {
    void logWithArg(String format, Object arg);

    String getName();

    void logEvent();

    void logMessage(String msg);

    /**
     * Every level reports enabled here, so callers never skip building a message, whereas SLF4J
     * loggers answer by their configured level.
     */
    default boolean isTraceEnabled() { return true; }
    default boolean isTraceEnabled(Marker marker) { return true; }
    /**
     * All five levels end in the same logMessage or logWithArg, so the level is not passed on,
     * unlike an SLF4J logger.
     */
    default void trace(String msg) { logMessage(msg); }
    default void trace(String format, Object arg) { logWithArg(format, arg); }
    default void trace(String format, Object arg1, Object arg2) { logMessage(MessageFormatter.format(format, arg1, arg2).getMessage()); }
    /**
     * A trailing Throwable argument is split off by arrayFormat and then lost, since only
     * getMessage is kept.
     */
    default void trace(String format, Object... arguments) { logMessage(MessageFormatter.arrayFormat(format, arguments).getMessage()); }
    /**
     * The Throwable is reduced to its toString, so its stack trace is not logged.
     */
    default void trace(String msg, Throwable t) { logMessage(msg + ": " + t); }
    /**
     * Markers are dropped here.
     */
    default void trace(Marker marker, String msg) { trace(msg); }
    default void trace(Marker marker, String format, Object arg) { trace(format, arg); }
    default void trace(Marker marker, String format, Object arg1, Object arg2) { trace(format, arg1, arg2); }
    default void trace(Marker marker, String format, Object... arguments) { trace(format, arguments); }
    default void trace(Marker marker, String msg, Throwable t) { trace(msg, t); }
    default boolean isDebugEnabled() { return true; }
    default boolean isDebugEnabled(Marker marker) { return true; }
    default void debug(String msg) { logMessage(msg); }
    default void debug(String format, Object arg) { logWithArg(format, arg); }
    default void debug(String format, Object arg1, Object arg2) { logMessage(MessageFormatter.format(format, arg1, arg2).getMessage()); }
    default void debug(String format, Object... arguments) { logMessage(MessageFormatter.arrayFormat(format, arguments).getMessage()); }
    default void debug(String msg, Throwable t) { logMessage(msg + ": " + t); }
    default void debug(Marker marker, String msg) { debug(msg); }
    default void debug(Marker marker, String format, Object arg) { debug(format, arg); }
    default void debug(Marker marker, String format, Object arg1, Object arg2) { debug(format, arg1, arg2); }
    default void debug(Marker marker, String format, Object... arguments) { debug(format, arguments); }
    default void debug(Marker marker, String msg, Throwable t) { debug(msg, t); }
    default boolean isInfoEnabled() { return true; }
    default boolean isInfoEnabled(Marker marker) { return true; }
    default void info(String msg) { logMessage(msg); }
    default void info(String format, Object arg) { logWithArg(format, arg); }
    default void info(String format, Object arg1, Object arg2) { logMessage(MessageFormatter.format(format, arg1, arg2).getMessage()); }
    default void info(String format, Object... arguments) { logMessage(MessageFormatter.arrayFormat(format, arguments).getMessage()); }
    default void info(String msg, Throwable t) { logMessage(msg + ": " + t); }
    default void info(Marker marker, String msg) { info(msg); }
    default void info(Marker marker, String format, Object arg) { info(format, arg); }
    default void info(Marker marker, String format, Object arg1, Object arg2) { info(format, arg1, arg2); }
    default void info(Marker marker, String format, Object... arguments) { info(format, arguments); }
    default void info(Marker marker, String msg, Throwable t) { info(msg, t); }
    default boolean isWarnEnabled() { return true; }
    default boolean isWarnEnabled(Marker marker) { return true; }
    default void warn(String msg) { logMessage(msg); }
    default void warn(String format, Object arg) { logWithArg(format, arg); }
    default void warn(String format, Object arg1, Object arg2) { logMessage(MessageFormatter.format(format, arg1, arg2).getMessage()); }
    default void warn(String format, Object... arguments) { logMessage(MessageFormatter.arrayFormat(format, arguments).getMessage()); }
    default void warn(String msg, Throwable t) { logMessage(msg + ": " + t); }
    default void warn(Marker marker, String msg) { warn(msg); }
    default void warn(Marker marker, String format, Object arg) { warn(format, arg); }
    default void warn(Marker marker, String format, Object arg1, Object arg2) { warn(format, arg1, arg2); }
    default void warn(Marker marker, String format, Object... arguments) { warn(format, arguments); }
    default void warn(Marker marker, String msg, Throwable t) { warn(msg, t); }
    default boolean isErrorEnabled() { return true; }
    default boolean isErrorEnabled(Marker marker) { return true; }
    default void error(String msg) { logMessage(msg); }
    default void error(String format, Object arg) { logWithArg(format, arg); }
    default void error(String format, Object arg1, Object arg2) { logMessage(MessageFormatter.format(format, arg1, arg2).getMessage()); }
    default void error(String format, Object... arguments) { logMessage(MessageFormatter.arrayFormat(format, arguments).getMessage()); }
    default void error(String msg, Throwable t) { logMessage(msg + ": " + t); }
    default void error(Marker marker, String msg) { error(msg); }
    default void error(Marker marker, String format, Object arg) { error(format, arg); }
    default void error(Marker marker, String format, Object arg1, Object arg2) { error(format, arg1, arg2); }
    default void error(Marker marker, String format, Object... arguments) { error(format, arguments); }
    default void error(Marker marker, String msg, Throwable t) { error(msg, t); }
}
