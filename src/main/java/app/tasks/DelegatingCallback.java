/*
 * One object implements four callback interfaces, and its meaning depends on which interface the
 * caller uses: an async step for VirtualCameraControl, a view-and-insets callback e, an onCancel
 * hook and a camera option matcher. The two Object fields are cast differently in each method, so
 * an instance only works through the interface it was built for. The action code matters only to
 * e.
 */
package app.tasks;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.camera.camera2.interop.CaptureRequestOptions;
import androidx.camera.core.impl.Config;
import androidx.camera.core.impl.utils.futures.AsyncFunction;
import androidx.camera.core.streamsharing.VirtualCameraControl;

import com.veldato.ImagePreviewActivity;

import java.util.List;

public final class DelegatingCallback implements d3.u_2, Config.OptionMatcher, AsyncFunction, y2.a_2 {
    public final int action;
    public final Object first;
    public final Object second;

    public DelegatingCallback(Object object, int n, Object object2) {
        this.action = n;
        this.first = object;
        this.second = object2;
    }

    @Override
    public a8.a_2 apply(Object object) {
        // This only works when first is a VirtualCameraControl and second is a List; the incoming
        // value is passed on as Void.
        return VirtualCameraControl.a((VirtualCameraControl)this.first, (List)this.second, (Void)object);
    }

    @Override
    public d3.y1_2 e(View view, d3.y1_2 windowInsets) {
        switch (this.action) {
            default: {
                // Any code other than 0 hands both stored views to ImagePreviewActivity.
                return ImagePreviewActivity.applyInsets((View)this.first, (View)this.second, view, windowInsets);
            }
            case 0: {
                View target = (View)this.first;
                Activity activity = (Activity)this.second;
                // system bars plus display cutout
                t2.c_2 insets = windowInsets.a.f(647);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)target.getLayoutParams();
                // This is 20dp converted to pixels and truncated. At density 2.75 it is 55, so
                // with a bottom inset of 48px the margin becomes 103.
                int n = (int)(20.0f * activity.getResources().getDisplayMetrics().density);
                params.bottomMargin = n + insets.d;
                target.setLayoutParams(params);
                // The insets are returned as received, so child views still see them.
                return windowInsets;
            }
        }
    }

    @Override
    public void onCancel() {
        p4.q_2 cancellable = (p4.q_2)this.first;
        androidx.fragment.app.e_2 callback = (androidx.fragment.app.e_2)this.second;
        cancellable.d();
        callback.run();
    }

    @Override
    public boolean onOptionMatched(Config.Option option) {
        // Defers the match to CaptureRequestOptions.Builder, using the stored builder and config;
        // this is only meaningful when the instance was built with those types.
        return CaptureRequestOptions.Builder.a((CaptureRequestOptions.Builder)this.first, (Config)this.second, option);
    }
}
