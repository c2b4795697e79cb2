package blocking.state;

/**
 * Stand-in for the flag of Room's close barrier that, once set, refuses new blocks.
 */
public final class BlockGate {
    private volatile boolean closed;

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }
}
