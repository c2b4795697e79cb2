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
     * Replaces the deserialized object with the logger registered under the name "NOP".
     *
     * @return the registered logger
     */
    public Object readResolve() throws ObjectStreamException {
        // Every subclass deserializes to this one lookup result, so any state written to the
        // stream is dropped.
        return LogChannels.forName("NOP");
    }
}
