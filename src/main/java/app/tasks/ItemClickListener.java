package app.tasks;

import android.view.View;

/**
 * Row click that hands the row's item to its holder's callback. Kind 2 is a contact row: the
 * contact goes to its ContactViewHolder's listener.
 */
public final class ItemClickListener implements View.OnClickListener {
    public final Object holder;
    public final int kind;
    public final Object item;

    public ItemClickListener(Object holder, int kind, Object item) {
        this.holder = holder;
        this.kind = kind;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        ((ContactViewHolder) holder).listener.invoke(item);
    }
}
