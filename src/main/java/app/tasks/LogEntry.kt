/*
 * Holds one log record as five strings, compared by value.
 */
package app.tasks

data class LogEntry(val timestamp: String, val level: String, val tag: String, val message: String, val raw: String)
