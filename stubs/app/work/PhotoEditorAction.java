package app.work;

/** Stand-in for a renamed type an abstract hook takes; only the type is named. */
public final class PhotoEditorAction {
}
