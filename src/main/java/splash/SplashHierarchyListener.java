/*
 * Watches children added to the splash activity's decor view and reacts once a SplashScreenView
 * appears. It computes the system window insets for that view's root, then detaches itself from
 * the decor view.
 */
package splash;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.window.SplashScreenView;

import com.veldato.SplashActivity;

public final class SplashHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
    public final SplashActivity activity;

    public SplashHierarchyListener(SplashScreenHandler handler, SplashActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onChildViewAdded(View parent, View queue) {
        // Other child views are ignored, and because the listener removes itself after the first
        // splash view, later additions trigger nothing.
        if (queue instanceof SplashScreenView) {
            SplashScreenView version = (SplashScreenView) queue;

            WindowInsets compat = new WindowInsets.Builder().build();
            compat.getClass();
            // The out-rect starts out spanning the whole int range before
            // computeSystemWindowInsets writes into it.
            Rect staticProductHandle = new Rect(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
            WindowInsets instance = version.getRootView().computeSystemWindowInsets(compat, staticProductHandle);
            if (compat == instance) {
                staticProductHandle.isEmpty();
            }

            ((ViewGroup) activity.getWindow().getDecorView()).setOnHierarchyChangeListener(null);
        }
    }

    @Override
    public final void onChildViewRemoved(View parent, View child) {

    }
}
