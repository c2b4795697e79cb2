package androidx.activity;

/** OnBackPressedCallback under its renamed name: a() is handleOnBackPressed(). */
public abstract class s extends OnBackPressedCallback {
    public s(boolean enabled) {
        super(enabled);
    }

    public abstract void a();

    @Override
    public void handleOnBackPressed() {
        a();
    }
}
