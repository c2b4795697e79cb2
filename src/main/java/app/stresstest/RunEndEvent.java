package app.stresstest;

/** A run ended after durationMs. */
public final class RunEndEvent extends RunEvent {
    public final long durationMs;

    public RunEndEvent(long durationMs) {
        this.durationMs = durationMs;
    }
}
