/*
 * Looks up the name, public key and unban views of one banned-user row once, when the holder is
 * created, so binding only sets text and a click handler.
 */
package app.tasks;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.veldato.R;

public final class BannedUserViewHolder extends RecyclerView.ViewHolder {

    public final TextView nameView;
    public final TextView pubkeyView;
    public final TextView unbanView;

    public BannedUserViewHolder(View v) {
        super(v);
        View view = v.findViewById(R.id.nameText);
        // getClass() on a null lookup result throws, so a layout missing this id fails here rather
        // than later at bind time.
        view.getClass();
        nameView = (TextView) view;
        View view2 = v.findViewById(R.id.pubkeyText);
        view2.getClass();
        pubkeyView = (TextView) view2;
        View view3 = v.findViewById(R.id.unbanButton);
        view3.getClass();
        unbanView = (TextView) view3;
    }
}
