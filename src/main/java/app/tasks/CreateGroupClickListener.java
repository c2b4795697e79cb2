/*
 * Maps clicks on the group-creation screen to static CreateGroupActivity handlers, using the code
 * fixed at construction: 0 add member, 1 remove member, 2 pick avatar, 3 invite, and any other
 * value back. An unknown code does not fail; it runs the back handler, so each view needs its own
 * listener with the right code.
 */
package app.tasks;

import android.view.View;

import com.veldato.CreateGroupActivity;

public final class CreateGroupClickListener implements View.OnClickListener {
    public final int action;
    public final CreateGroupActivity activity;

    public CreateGroupClickListener(CreateGroupActivity createGroupActivity, int n) {
        this.action = n;
        this.activity = createGroupActivity;
    }

    @Override
    public final void onClick(View view) {
        int n = this.action;
        CreateGroupActivity createGroupActivity = this.activity;
        switch (n) {
            default: {
                CreateGroupActivity.onBackClicked(createGroupActivity, view);
                return;
            }
            case 3: {
                CreateGroupActivity.onInviteClicked(createGroupActivity, view);
                return;
            }
            case 2: {
                CreateGroupActivity.onPickAvatarClicked(createGroupActivity, view);
                return;
            }
            case 1: {
                CreateGroupActivity.onRemoveMemberClicked(createGroupActivity, view);
                return;
            }
            case 0: 
        }
        CreateGroupActivity.onAddMemberClicked(createGroupActivity, view);
    }
}
