/*
 * Holds the icon, thumbnail, title and subtitle views of one vault list row. They are looked up
 * once in the constructor so binding code can reuse them when RecyclerView recycles the row.
 */
package app.tasks;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.veldato.R;

public final class VaultItemViewHolder
extends RecyclerView.ViewHolder {
    public final ImageView icon;
    public final TextView subtitle;
    public final ImageView thumb;
    public final TextView title;

    public VaultItemViewHolder(View view) {
        super(view);
        this.icon = (ImageView)view.findViewById(R.id.vaultItemIcon);
        this.thumb = (ImageView)view.findViewById(R.id.vaultItemThumb);
        this.title = (TextView)view.findViewById(R.id.vaultItemTitle);
        this.subtitle = (TextView)view.findViewById(R.id.vaultItemSubtitle);
    }
}
