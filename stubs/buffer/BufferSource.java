package buffer;

/** Stand-in for a renamed lazily loaded byte source; length is known after load(). */
public class BufferSource {
    public int length;

    public void load() {
    }
}
