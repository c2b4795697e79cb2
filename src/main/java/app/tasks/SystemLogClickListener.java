/*
 * Click listener for the system log activity that hands the activity and the clicked view to one
 * of six static handlers on it, chosen by kind. Kinds 0 to 4 each have their own handler, and any
 * other value uses the sixth.
 */
package app.tasks;

import android.view.View;

import com.veldato.SystemLogActivity;

public final class SystemLogClickListener implements View.OnClickListener {
    public final SystemLogActivity activity;
    public final int kind;

    public SystemLogClickListener(SystemLogActivity systemLogActivity, int i) {
        this.kind = i;
        this.activity = systemLogActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                SystemLogActivity.i(this.activity, view);
                return;
            case 1:
                SystemLogActivity.g(this.activity, view);
                return;
            case 2:
                SystemLogActivity.j(this.activity, view);
                return;
            case 3:
                SystemLogActivity.h(this.activity, view);
                return;
            case 4:
                SystemLogActivity.f(this.activity, view);
                return;
            // Kind 5 and any out-of-range value, negative ones included, reach handler d.
            default:
                SystemLogActivity.d(this.activity, view);
                return;
        }
    }
}
