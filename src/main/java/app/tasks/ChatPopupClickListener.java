/*
 * One click listener serves three actions: two buttons in ChatActivity's message-actions popup
 * (codes 0 and 1) and the contact options sheet in ContactOptionsActivity (code 2). The four
 * fields are loosely typed so that both constructors can fill them. onClick casts them back
 * according to the code, so each code must be paired with the constructor that stored matching
 * types.
 */
package app.tasks;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.veldato.ChatActivity;
import com.veldato.ContactOptionsActivity;
import com.veldato.database.entities.Message;
import com.veldato.utils.GlassBottomSheetDialog;

public final class ChatPopupClickListener
implements View.OnClickListener {
    public final int action;
    public final KeyEvent.Callback source;
    public final Object container;
    public final String value;
    public final Object payload;

    /**
     * Codes 0 and 1 come from this constructor, which keeps the popup and the message for the
     * ChatActivity handlers.
     */
    public ChatPopupClickListener(String string, ChatActivity chatActivity, PopupWindow popupWindow, Message message, int n) {
        this.action = n;
        this.value = string;
        this.source = chatActivity;
        this.container = popupWindow;
        this.payload = message;
    }

    /**
     * Fixes the code at 2, which reaches the default branch; every code other than 0 or 1 is
     * handled the same way.
     */
    public ChatPopupClickListener(EditText editText, ContactOptionsActivity contactOptionsActivity, String string, GlassBottomSheetDialog dialog) {
        this.action = 2;
        this.source = editText;
        this.container = contactOptionsActivity;
        this.value = string;
        this.payload = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            default: {
                // These casts expect the fields from the second constructor. An instance built by
                // the first constructor with a code of 2 or more would throw ClassCastException
                // here.
                ContactOptionsActivity.showContactOptionsMenu$lambda$7((EditText)this.source, (ContactOptionsActivity)this.container, this.value, (GlassBottomSheetDialog)this.payload, view);
                break;
            }
            case 1: {
                ChatActivity.showMessageActionsPopup$lambda$6(this.value, (ChatActivity)this.source, (PopupWindow)this.container, (Message)this.payload, view);
                break;
            }
            case 0: {
                ChatActivity.showMessageActionsPopup$lambda$5(this.value, (ChatActivity)this.source, (PopupWindow)this.container, (Message)this.payload, view);
            }
        }
    }
}
