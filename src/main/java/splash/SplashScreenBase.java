package splash;

import android.app.Activity;

import com.veldato.SplashActivity;

/**
 * Holds the activity whose splash screen is installed; the subclass applies the theme that
 * follows the splash.
 */
public abstract class SplashScreenBase {
    public final Activity activity;

    public SplashScreenBase(SplashActivity activity) {
        this.activity = activity;
    }

    public abstract void applySplashTheme();
}
