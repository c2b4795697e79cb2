package app.logging;

/**
 * A logger which does nothing.
 */
public final class NopLogger extends AbstractNopLogger {
    /**
     * Required for serialization support.
     *
     * @see Serializable
     */
    private static final long serialVersionUID = -517220405410904473L;

    /** The shared instance. */
    public static final NopLogger INSTANCE = new NopLogger();

    /** {@inheritDoc} */
    @Override
    public final void logWithArg(
            final String format,
            final Object arg
    ) {}

    /** {@inheritDoc} */
    @Override
    public final String getName() {
        // This is the same name readResolve looks up, so a deserialized no-op logger is replaced
        // by whatever is registered under it.
        return "NOP";
    }

    /** {@inheritDoc} */
    @Override
    public final void logEvent() {}

    /** {@inheritDoc} */
    @Override
    public final void logMessage(final String msg) {}
}
