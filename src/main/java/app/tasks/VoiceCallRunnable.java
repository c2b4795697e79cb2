/*
 * Runnable that calls one of two static voice call activity handlers with the activity and a
 * contact string: kind 0 selects i, and every other kind selects h.
 */
package app.tasks;

import com.veldato.VoiceCallActivity;

public final class VoiceCallRunnable implements Runnable {
    public final VoiceCallActivity activity;
    public final int kind;
    public final String contact;

    public VoiceCallRunnable(VoiceCallActivity voiceCallActivity, String str, int i) {
        this.kind = i;
        this.activity = voiceCallActivity;
        this.contact = str;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                VoiceCallActivity.i(this.activity, this.contact);
                return;
            default:
                VoiceCallActivity.h(this.activity, this.contact);
                return;
        }
    }
}
