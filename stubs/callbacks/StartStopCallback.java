package callbacks;

/** Stand-in for a renamed start/stop callback interface. */
public interface StartStopCallback {
    void start();

    void stop();
}
