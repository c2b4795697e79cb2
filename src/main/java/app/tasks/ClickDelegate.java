/*
 * Forwards a click to the handler's onItemClick function with the item fixed at construction. Both
 * branches of the switch do the same thing, so the action code does not change the behaviour.
 */
package app.tasks;

import android.view.View;

public final class ClickDelegate implements View.OnClickListener {
    public final int action;
    public final ActionHandler handler;
    public final ActionItem item;

    public ClickDelegate(ActionHandler actionHandler, ActionItem actionItem, int n) {
        this.action = n;
        this.handler = actionHandler;
        this.item = actionItem;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            default: {
                this.handler.onItemClick.invoke(this.item);
                return;
            }
            case 0: 
        }
        this.handler.onItemClick.invoke(this.item);
    }
}
