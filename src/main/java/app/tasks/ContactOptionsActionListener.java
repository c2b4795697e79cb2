/*
 * Forwards a view click to one of five ContactOptionsActivity static handlers chosen by kind.
 * Every handler receives the same four inputs: both captured lists, the activity and the clicked
 * view. Kinds 0 to 3 map to the first through fourth handlers, and any other value maps to the
 * fifth.
 */
package app.tasks;

import android.view.View;

import com.veldato.ContactOptionsActivity;

import java.util.List;

public final class ContactOptionsActionListener implements View.OnClickListener {
    public final int kind;
    /**
     * Passed to the handler first, unchanged; second follows it, so the two must not be swapped
     * when constructing.
     */
    public final List first;
    public final List second;
    public final ContactOptionsActivity activity;

    /**
     * The kind comes last here, after the two lists and the activity.
     */
    public ContactOptionsActionListener(List first, List second, ContactOptionsActivity activity, int i) {
        this.kind = i;
        this.first = first;
        this.second = second;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:  {
                List s = second;
                ContactOptionsActivity contactOptionsActivity = activity;
                ContactOptionsActivity.onFirstListOptionClick(first, s, contactOptionsActivity, view);
                return;
            }
            case 1: {
                List s = second;
                ContactOptionsActivity contactOptionsActivity2 = activity;
                ContactOptionsActivity.onSecondListOptionClick(first, s, contactOptionsActivity2, view);
                return;
            }
            case 2: {
                List s = second;
                ContactOptionsActivity contactOptionsActivity3 = activity;
                ContactOptionsActivity.onThirdListOptionClick(first, s, contactOptionsActivity3, view);
                return;
            }
            case 3: {
                List s = second;
                ContactOptionsActivity contactOptionsActivity4 = activity;
                ContactOptionsActivity.onFourthListOptionClick(first, s, contactOptionsActivity4, view);
                return;
            }
            // Kind 4, and also any negative or larger kind, reaches the fifth handler.
            default: {
                List s = second;
                ContactOptionsActivity contactOptionsActivity5 = activity;
                ContactOptionsActivity.onFifthListOptionClick(first, s, contactOptionsActivity5, view);
            }
        }
    }
}
