/*
 * Keeps a selection list in step with a multi-choice dialog: checking row i adds items.get(i) to
 * selected, and unchecking removes it.
 */
package app.tasks;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

public final class MultiChoiceSelectionListener implements DialogInterface.OnMultiChoiceClickListener {
    public final ArrayList selected;
    public final List items;

    public MultiChoiceSelectionListener(ArrayList arrayList, List list) {
        this.selected = arrayList;
        this.items = list;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i, boolean z) {
        ArrayList arrayList = this.selected;
        List list = this.items;
        if (z) {
            arrayList.add(list.get(i));
        } else {
            // ArrayList.remove(Object) drops only the first equal entry and does nothing when none
            // matches.
            arrayList.remove(list.get(i));
        }
    }
}
