/*
 * Caches the name label, avatar and select button of one candidate row so an adapter can rebind
 * them without looking them up again. If a layout lacks one of the ids, findViewById returns null
 * and the cast still succeeds.
 */
package app.tasks;

import android.view.View;
import android.widget.TextView;

import com.veldato.views.AvatarView;

import androidx.recyclerview.widget.RecyclerView;

import org.veldato.R;

public final class CandidateViewHolder
extends RecyclerView.ViewHolder {
    public final AvatarView avatar;
    public final TextView name;
    public final TextView selectButton;

    public CandidateViewHolder(View view) {
        super(view);
        this.name = (TextView)view.findViewById(R.id.nameText);
        this.avatar = (AvatarView)view.findViewById(R.id.candidateAvatar);
        this.selectButton = (TextView)view.findViewById(R.id.selectButton);
    }
}
