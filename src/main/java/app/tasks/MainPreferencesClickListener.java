/*
 * Carries the preferences, a string and the activity into one of two MainActivity dialog handlers
 * when a view is clicked.
 */
package app.tasks;

import android.content.SharedPreferences;
import android.view.View;

import com.veldato.MainActivity;

/**
 * Both dialog handlers receive the same preferences, string and activity, in that argument order.
 * caseId picks between them.
 */
public final class MainPreferencesClickListener implements View.OnClickListener {
    public final int caseId;
    public final MainActivity activity;
    /**
     * Passed to the handler unchanged, and this class does not inspect it.
     */
    public final String key;
    public final SharedPreferences prefs;

    public MainPreferencesClickListener(SharedPreferences sharedPreferences, String str, MainActivity mainActivity, int i) {
        this.caseId = i;
        this.prefs = sharedPreferences;
        this.key = str;
        this.activity = mainActivity;
    }

    public final void onClick(View view) {
        // Index 0 runs the first handler and every other value runs the second, and the clicked
        // view is passed on as the last argument.
        switch (this.caseId) {
            case 0:
                MainActivity.showDialog$lambda$0(this.prefs, this.key, this.activity, view);
                return;
            default:
                MainActivity.showDialog$lambda$1(this.prefs, this.key, this.activity, view);
                return;
        }
    }
}
