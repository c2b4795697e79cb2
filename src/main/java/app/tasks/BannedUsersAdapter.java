/*
 * Shows a list of BannedEntry values in RecyclerView rows, each inflated from item_banned_user
 * into a BannedUserViewHolder. Binding fills in the display name and a shortened public key, and
 * gives the unban button a ClickDispatcher built with id 1 and that row's entry.
 */
package app.tasks;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Objects;

import listing.EmptyItems;
import text.StringUtils;

import org.veldato.R;

public final class BannedUsersAdapter extends RecyclerView.Adapter {

    /**
     * Starts as EmptyItems.INSTANCE so getItemCount works before any data is set; it is public and
     * non-final, so it can be replaced from outside.
     */
    public List items;
    public final ActionCallback listener;

    public BannedUsersAdapter(ActionCallback listener) {
        this.items = EmptyItems.INSTANCE;
        this.listener = listener;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BannedUserViewHolder item = (BannedUserViewHolder) holder;
        item.getClass();
        BannedEntry entry = (BannedEntry) items.get(position);
        item.nameView.setText(entry.displayName);
        // The ellipsis is appended whatever the key's length, so a key shorter than 16 characters
        // still gets one.
        item.pubkeyView.setText(StringUtils.prefix(16, entry.pubkeyHex).concat("\u2026"));
        item.unbanView.setOnClickListener(new ClickDispatcher(this, 1, entry));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = androidx.camera.camera2.internal.d_2.f(parent, R.layout.item_banned_user, parent, false);
        return new BannedUserViewHolder(Objects.requireNonNull(view));
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }
}
