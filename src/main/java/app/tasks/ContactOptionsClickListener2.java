/*
 * Routes a click to one of three static handlers on the contact options activity, chosen by the
 * kind fixed at construction; each handler receives the activity, the contact string and the
 * clicked view.
 */
package app.tasks;

import android.view.View;

import com.veldato.ContactOptionsActivity;

public final class ContactOptionsClickListener2 implements View.OnClickListener {
    public final ContactOptionsActivity activity;
    public final int kind;
    public final String contact;

    public ContactOptionsClickListener2(ContactOptionsActivity contactOptionsActivity, String str, int i) {
        this.kind = i;
        this.activity = contactOptionsActivity;
        this.contact = str;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0 and 1 each pick their own handler, and any other value, negative ones included,
        // falls through to the default handler.
        switch (this.kind) {
            case 0:
                ContactOptionsActivity.A(this.activity, this.contact, view);
                return;
            case 1:
                ContactOptionsActivity.n(this.activity, this.contact, view);
                return;
            default:
                ContactOptionsActivity.z(this.activity, this.contact, view);
                return;
        }
    }
}
