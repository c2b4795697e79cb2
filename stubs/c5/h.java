package c5;

/** Stand-in for the photo editor's state (renamed): {@code b} the editor view, {@code c} its graphic manager. */
public final class h {
    public final Object b;
    public final Object c;

    public h(Object editorView, m_2 graphicManager) {
        this.b = editorView;
        this.c = graphicManager;
    }
}
