package buffer;

/** Stand-in for a renamed view over a byte source. */
public final class BufferView {
    public static final BufferView EMPTY = new BufferView(new BufferSource());
    public final BufferSource source;

    public BufferView(BufferSource source) {
        this.source = source;
    }
}
