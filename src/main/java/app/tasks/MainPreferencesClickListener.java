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
    public final MainActivity f$0;
    public final String f$1;
    public final SharedPreferences f$2;

    public MainPreferencesClickListener(SharedPreferences sharedPreferences, String str, MainActivity mainActivity, int i) {
        this.caseId = i;
        this.f$2 = sharedPreferences;
        this.f$1 = str;
        this.f$0 = mainActivity;
    }

    public final void onClick(View view) {
        switch (this.caseId) {
            case 0:
                MainActivity.showDialog$lambda$0(this.f$2, this.f$1, this.f$0, view);
                return;
            // Any value other than 0 runs the second handler.
            default:
                MainActivity.showDialog$lambda$1(this.f$2, this.f$1, this.f$0, view);
                return;
        }
    }
}
