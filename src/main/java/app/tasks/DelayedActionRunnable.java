/*
 * Runs one deferred action, chosen by kind, on the stored target and passes it the stored int. One
 * class serves four unrelated target types, so the target must match the type its kind expects, or
 * the cast throws ClassCastException.
 */
package app.tasks;

import android.view.View;

import androidx.camera.video.internal.audio.BufferedAudioStream;

import com.google.android.material.sidesheet.SideSheetBehavior;
import com.veldato.VoiceCallActivity;

public final class DelayedActionRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final int value;

    /**
     * The argument order differs from the field order: the first int is the value passed on, and
     * the second selects the branch.
     */
    public DelayedActionRunnable(int i, int i2, Object obj) {
        this.kind = i2;
        this.target = obj;
        this.value = i;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                VoiceCallActivity.n((VoiceCallActivity) this.target, this.value);
                return;
            case 1:
                BufferedAudioStream.d((BufferedAudioStream) this.target, this.value);
                return;
            case 2:
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.target;
                View view = (View) sideSheetBehavior.N.get();
                // When N yields no view, the call is skipped and the runnable does nothing.
                if (view != null) {
                    sideSheetBehavior.z(view, this.value, false);
                    return;
                }
                return;
            // Any kind above 2 casts the target to s2.b_2.
            default:
                ((s2.b_2) this.target).g(this.value);
                return;
        }
    }
}
