/*
 * Switches between MainActivity and WalletIdentityActivity with the transition animation
 * suppressed. Code 0 returns to MainActivity, code 1 does the same but adds the SHOW_CONTACTS
 * extra, and any other code opens WalletIdentityActivity. Each branch does nothing when the
 * current activity is already the target.
 */
package app.tasks;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.veldato.MainActivity;
import com.veldato.WalletIdentityActivity;

public final class NavigationClickListener implements View.OnClickListener {
    public final int action;
    public final Activity activity;

    public NavigationClickListener(Activity activity, int n) {
        this.action = n;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            default: {
                Activity current = this.activity;
                if (!(current instanceof WalletIdentityActivity)) {
                    // Unlike the other branches, this one does not finish the current activity, so
                    // it stays on the back stack beneath the wallet screen.
                    current.startActivity(new Intent(current, WalletIdentityActivity.class));
                    current.overridePendingTransition(0, 0);
                }
                return;
            }
            case 1: {
                Activity current = this.activity;
                if (!(current instanceof MainActivity)) {
                    // CLEAR_TOP with SINGLE_TOP reuses a MainActivity instance already in the task
                    // instead of stacking a new one. In that case the SHOW_CONTACTS extra arrives
                    // as a new intent, not at creation.
                    Intent intent = new Intent(current, MainActivity.class);
                    intent.putExtra("SHOW_CONTACTS", true);
                    // FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_SINGLE_TOP
                    intent.setFlags(603979776);
                    current.startActivity(intent);
                    // The current screen is finished after the target starts, and the transition
                    // is overridden last so the switch runs without animation.
                    current.finish();
                    current.overridePendingTransition(0, 0);
                }
                return;
            }
            case 0: 
        }
        Activity current = this.activity;
        if (!(current instanceof MainActivity)) {
            Intent intent = new Intent(current, MainActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_SINGLE_TOP
            intent.setFlags(603979776);
            current.startActivity(intent);
            current.finish();
            current.overridePendingTransition(0, 0);
        }
    }
}
