/*
 * Routes clicks from the call screen's buttons to static handlers on ContactCallActivity, chosen
 * by the code given at construction: 0 mute, 1 speaker, 2 end call, and any other value accept.
 * Each listener holds its own activity reference and passes the clicked view through unchanged.
 */
package app.tasks;

import android.view.View;

import com.veldato.ContactCallActivity;

public final class ContactCallClickListener implements View.OnClickListener {
    public final int action;
    public final ContactCallActivity activity;

    public ContactCallClickListener(ContactCallActivity contactCallActivity, int n) {
        this.action = n;
        this.activity = contactCallActivity;
    }

    @Override
    public final void onClick(View view) {
        int n = this.action;
        ContactCallActivity contactCallActivity = this.activity;
        switch (n) {
            default: {
                ContactCallActivity.onAcceptClicked(contactCallActivity, view);
                return;
            }
            case 2: {
                ContactCallActivity.onEndCallClicked(contactCallActivity, view);
                return;
            }
            case 1: {
                ContactCallActivity.onSpeakerClicked(contactCallActivity, view);
                return;
            }
            case 0: 
        }
        ContactCallActivity.onMuteClicked(contactCallActivity, view);
    }
}
