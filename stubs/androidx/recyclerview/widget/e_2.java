package androidx.recyclerview.widget;

/** Stand-in for the main-thread dispatcher's resume step (renamed; filed under this package by the renamer). */
public final class e_2 implements Runnable {
    private final Runnable resume;

    public e_2(Runnable resume) {
        this.resume = resume;
    }

    @Override
    public void run() {
        resume.run();
    }
}
