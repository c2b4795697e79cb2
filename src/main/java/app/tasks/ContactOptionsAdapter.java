/*
 * Binds a list of SharedLink values to rows inflated from item_shared_link, each showing the
 * link's URL and its timestamp formatted as a date. Tapping a row passes the activity and that
 * row's SharedLink to a ClickDispatcher with id 4.
 */
package app.tasks;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.veldato.ContactOptionsActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.veldato.R;

public final class ContactOptionsAdapter extends RecyclerView.Adapter {

    /**
     * The adapter keeps the caller's list rather than a copy, so changes to it appear once the
     * RecyclerView rebinds.
     */
    public final ArrayList items;
    public final ContactOptionsActivity activity;

    public ContactOptionsAdapter(
            ArrayList items,
            ContactOptionsActivity activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SharedLink item = (SharedLink) items.get(position);
        SharedLinkViewHolder itemViewHolder = (SharedLinkViewHolder) holder;
        itemViewHolder.urlView.setText(item.url);
        // A new formatter is built on each bind using the device's default locale, so month names
        // follow the current locale; the timestamp is read as milliseconds since the epoch, as
        // Date(long) expects.
        DateFormat format = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        itemViewHolder.dateView.setText(format.format(new Date(item.timestamp)));
        holder.itemView.setOnClickListener(new ClickDispatcher(activity, 4, item));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = androidx.camera.camera2.internal.d_2.f(parent, R.layout.item_shared_link, parent, false);
        return new SharedLinkViewHolder(Objects.requireNonNull(view));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
