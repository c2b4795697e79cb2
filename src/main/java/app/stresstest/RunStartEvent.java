package app.stresstest;

/** A run began with this configuration. */
public final class RunStartEvent extends RunEvent {
    public final StressTestConfig config;

    public RunStartEvent(StressTestConfig config) {
        this.config = config;
    }
}
