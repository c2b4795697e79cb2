package app.logging;

/**
 * Base class for loggers which do nothing.
 */
public abstract class AbstractNopLogger extends SerializableLogger {
    /**
     * Required for serialization support.
     *
     * @see Serializable
     */
    private static final long serialVersionUID = 9044267456635152283L;

    /** {@inheritDoc} */
    @Override
    public final String toString() {
        // Subclasses cannot override this, so every no-op logger prints as its class name followed
        // by "(NOP)".
        return getClass().getName().concat("(NOP)");
    }
}
