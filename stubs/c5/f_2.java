package c5;

/** Stand-in for the photo editor's close-a-graphic action (renamed): {@code a} the editor state, {@code b} the graphic's view. */
public final class f_2 {
    public final Object a;
    public final Object b;

    public f_2(Object state, Object graphicView) {
        this.a = state;
        this.b = graphicView;
    }
}
