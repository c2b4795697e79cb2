/*
 * RecyclerView holder for a contact row that looks up its name, username and avatar views once,
 * when constructed.
 */
package app.tasks;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldato.views.AvatarView;

import org.veldato.R;

public final class ContactViewHolder extends RecyclerView.ViewHolder {
    public final TextView nameView;
    public final TextView usernameView;
    public final AvatarView avatarView;
    public final kotlin.jvm.functions.Function1<Object, Object> listener;

    /**
     * Stores the listener for the adapter to use; nothing in this holder invokes it.
     */
    public ContactViewHolder(View view, ActionCallback listener) {
        super(view);
        this.listener = listener;
        // The cast of each findViewById result must match the layout's view type, or construction
        // throws ClassCastException.
        View viewFindViewById = view.findViewById(R.id.contactName);
        this.nameView = (TextView) viewFindViewById;
        View viewFindViewById2 = view.findViewById(R.id.contactUsername);
        this.usernameView = (TextView) viewFindViewById2;
        View viewFindViewById3 = view.findViewById(R.id.contactAvatar);
        this.avatarView = (AvatarView) viewFindViewById3;
    }
}
