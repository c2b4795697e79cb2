/*
 * Forwards a view click to one of two NewCallActivity static handlers chosen by kind. Kind 0
 * selects the first button handler, and any other value selects the second.
 */
package app.tasks;

import android.view.View;

import com.veldato.NewCallActivity;

public final class NewCallClickListener implements View.OnClickListener {
    public final int kind;
    public final NewCallActivity activity;

    public NewCallClickListener(NewCallActivity newCallActivity, int i) {
        this.kind = i;
        this.activity = newCallActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = kind;
        NewCallActivity newCallActivity = activity;
        switch (i) {
            case 0:  {
                NewCallActivity.onFirstButtonClick(newCallActivity, view);
                return;
            }
            // Any kind other than 0, negative ones included, ends up here.
            default: {
                NewCallActivity.onSecondButtonClick(newCallActivity, view);
            }
        }
    }
}
