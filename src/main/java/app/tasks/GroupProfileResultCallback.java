/*
 * Passes a result, cast to c.a_2, to one of three GroupProfileActivity handlers chosen by kind.
 * Kind 0 goes to the first handler, 1 to the second, and any other value to the third.
 */
package app.tasks;

import com.veldato.GroupProfileActivity;

public final class GroupProfileResultCallback implements c.b_2 {
    public final int kind;
    public final GroupProfileActivity activity;

    public GroupProfileResultCallback(GroupProfileActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override
    public final void a(Object result) {
        int i = kind;
        GroupProfileActivity groupProfileActivity = activity;
        // The cast runs before the switch, so a result of the wrong type fails whatever kind is
        // set.
        c.a_2 activityResult = (c.a_2) result;
        switch (i) {
            case 0:  {
                GroupProfileActivity.onFirstLauncherResult(groupProfileActivity, activityResult);
                return;
            }
            case 1: {
                GroupProfileActivity.onSecondLauncherResult(groupProfileActivity, activityResult);
                return;
            }
            default: {
                GroupProfileActivity.onThirdLauncherResult(groupProfileActivity, activityResult);
            }
        }
    }
}
