/*
 * Row holder for LogAdapter. It looks up the android.R.id.text1 TextView once and keeps the
 * adapter, whose time format binding reads.
 */
package app.stresstest;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class LogViewHolder extends RecyclerView.ViewHolder {

    public final LogAdapter adapter;
    public final TextView textView;

    public LogViewHolder(LogAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        View found = view.findViewById(android.R.id.text1);
        this.textView = (TextView) found;
    }
}
