/*
 * Switches the splash activity to its post-splash theme and installs a SplashHierarchyListener on
 * the decor view, so the splash screen view is caught when it is added.
 */
package splash;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.veldato.SplashActivity;

import org.veldato.R;

public final class SplashScreenHandler extends SplashScreenBase {
    public final SplashHierarchyListener hierarchyListener;

    public SplashScreenHandler(SplashActivity activity) {
        super(activity);
        this.hierarchyListener = new SplashHierarchyListener(this, activity);
    }

    @Override
    public final void applySplashTheme() {
        SplashActivity account = (SplashActivity) this.activity;
        Resources.Theme classLoader = account.getTheme();
        classLoader.getClass();
        TypedValue id = new TypedValue();
        // The theme changes only when the attribute resolves to a non-zero resource id; the
        // listener is installed either way.
        if (classLoader.resolveAttribute(R.attr.postSplashScreenTheme, id, true)) {
            int endTime = id.resourceId;
            if (endTime != 0) {
                account.setTheme(endTime);
            }
        }

        ((ViewGroup) account.getWindow().getDecorView()).setOnHierarchyChangeListener(this.hierarchyListener);
    }
}
