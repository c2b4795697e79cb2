/*
 * Stateless click listener that forwards each clicked view to one static group profile activity
 * handler.
 */
package app.tasks;

import android.view.View;

import com.veldato.GroupProfileActivity;

public final class GroupProfileDismissClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        GroupProfileActivity.x(view);
    }
}
