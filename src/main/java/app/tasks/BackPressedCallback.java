/*
 * Forwards the enabled flag to its superclass and overrides a() with an empty body.
 */
package app.tasks;

public final class BackPressedCallback extends androidx.activity.s {
    public BackPressedCallback(boolean z) {
        super(z);
    }

    // Intentionally does nothing
    @Override
    public final void a() {
    }
}
