/*
 * Forwards a view click to one of four VoiceCallActivity static handlers chosen by kind. Kinds 0,
 * 1 and 2 select the first, second and third button handlers. Any other value, negative ones
 * included, selects the fourth.
 */
package app.tasks;

import android.view.View;

import com.veldato.VoiceCallActivity;

public final class VoiceCallClickListener implements View.OnClickListener {
    public final int kind;
    public final VoiceCallActivity activity;

    /**
     * The kind is the second argument and is fixed for the listener's lifetime.
     */
    public VoiceCallClickListener(VoiceCallActivity voiceCallActivity, int i) {
        this.kind = i;
        this.activity = voiceCallActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = kind;
        VoiceCallActivity voiceCallActivity = activity;
        switch (i) {
            case 0:  {
                VoiceCallActivity.onFirstButtonClick(voiceCallActivity, view);
                return;
            }
            case 1: {
                VoiceCallActivity.onSecondButtonClick(voiceCallActivity, view);
                return;
            }
            case 2: {
                VoiceCallActivity.onThirdButtonClick(voiceCallActivity, view);
                return;
            }
            default: {
                VoiceCallActivity.onFourthButtonClick(voiceCallActivity, view);
                return;
            }
        }
    }
}
