package app.stresstest;

/**
 * One event in a stress run's timeline, stamped with its creation time.
 */
public abstract class RunEvent {
    /**
     * Wall-clock time at construction, so later events can show earlier times if the clock moves.
     */
    public final long timestampMs = System.currentTimeMillis();
}
