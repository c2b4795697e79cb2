package app.logging;

import java.io.ObjectStreamException;
import java.io.Serializable;

import logapi.LogChannel;
import logapi.LogChannels;

/**
 * A serializable logger.
 */
public abstract class SerializableLogger implements LogChannel, Serializable {
    /**
     * Required for serialization support.
     *
     * @see Serializable
     */
    private static final long serialVersionUID = 7535258609338176893L;

    /**
     * Replaces the deserialized object with the logger registered under this logger's name.
     *
     * @return the registered logger
     */
    public Object readResolve() throws ObjectStreamException {
        // Each subclass deserializes to the logger registered under its own name, so any other
        // state written to the stream is dropped.
        return LogChannels.forName(getName());
    }
}
