/*
 * Backs a RecyclerView log list in which each row is one RunEvent from entries, shown as a
 * timestamped line whose text and colour depend on the event's subtype. onCreateViewHolder wraps a
 * row built from the platform simple_list_item_1 layout in a LogViewHolder. onBindViewHolder
 * formats the event at the given position into that holder's TextView. getItemCount reports the
 * size of entries, so the list shows exactly what entries holds.
 */
package app.stresstest;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.Pair;

import errors.Branches;

import strings.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public final class LogAdapter extends RecyclerView.Adapter {

    /**
     * Raw list. Binding casts each element to RunEvent, so anything else stored here fails with
     * ClassCastException when its row is displayed.
     */
    public final ArrayList entries = new ArrayList();
    /**
     * Millisecond-precision clock pattern in US locale, so a row starts with something like
     * 14:03:07.042.
     */
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = androidx.camera.camera2.internal.d_2.f(parent, android.R.layout.simple_list_item_1, parent, false);
        return new LogViewHolder(this, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        LogViewHolder holder = (LogViewHolder) viewHolder;
        RunEvent event = (RunEvent) this.entries.get(position);
        TextView tv = holder.textView;
        String ts = holder.adapter.timeFormat.format(new Date(event.timestampMs));
        // The first element is the row text and the second a colour int, which is later passed to
        // setTextColor.
        Pair result;
        if (event instanceof RunStartEvent) {
            result = new Pair(androidx.camera.camera2.internal.d_2.C(ts, " RUN_START ", ((RunStartEvent) event).config.scenario), -1);
        } else if (event instanceof MessageRecord) {
            result = new Pair(androidx.camera.camera2.internal.d_2.C(ts, " ATTEMPT cid=", StringUtils.take(8, ((MessageRecord) event).messageId)), -6246720);
        } else if (event instanceof MessageStatusEvent) {
            MessageStatusEvent status = (MessageStatusEvent) event;
            int color = status.successful ? -15681151 : -1096636;
            // A null detail adds nothing after the message id.
            String suffix = status.detail != null ? androidx.camera.camera2.internal.d_2.o(" (", status.detail, ")") : "";
            result = new Pair(ts + " " + status.status + " cid=" + StringUtils.take(8, status.messageId) + suffix, color);
        } else if (event instanceof RunEndEvent) {
            result = new Pair(ts + " RUN_END " + ((RunEndEvent) event).durationMs + "ms", -1);
        } else {
            // Any other RunEvent subtype goes to Branches.unreachable. If that call returns, the
            // return leaves the row's previous text and colour in place.
            Branches.unreachable();
            return;
        }

        String msg = (String) result.getFirst();
        int color = ((Number) result.getSecond()).intValue();
        tv.setText(msg);
        tv.setTextColor(color);
        // Size and background are set on every bind, along with text and colour, so a recycled row
        // never keeps settings from an earlier one.
        tv.setTextSize(10.0f);
        tv.setBackgroundColor(-16118252);
    }

    @Override
    public int getItemCount() {
        return this.entries.size();
    }
}
