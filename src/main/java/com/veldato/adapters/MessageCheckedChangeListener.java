/*
 * Forwards a checked-state change from a compound button to one of ten static MessageAdapter
 * selection handlers, picked by the selector set at construction. The stored label, the button and
 * the new checked state are passed through unchanged, so one class covers sent and received text,
 * voice, image, file and video items.
 */
package com.veldato.adapters;

import android.widget.CompoundButton;

public final class MessageCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final MessageAdapter adapter;
    public final String label;
    /**
     * Even values pick a sent handler and odd values the matching received one, paired as text (0,
     * 1), voice (2, 3), image (4, 5), file (6, 7) and video (8, 9).
     */
    public final int selector;

    public MessageCheckedChangeListener(MessageAdapter messageAdapter, String string, int n) {
        this.selector = n;
        this.adapter = messageAdapter;
        this.label = string;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Selector 9 has no case of its own and, like any unlisted value, reaches the received
        // video handler through default; 0 falls out of the switch to the sent text handler below.
        switch (this.selector) {
            default: {
                MessageAdapter.onReceivedVideoSelectionChanged(this.adapter, this.label, compoundButton, isChecked);
                return;
            }
            case 8: {
                MessageAdapter.onSentVideoSelectionChanged(this.adapter, this.label, compoundButton, isChecked);
                return;
            }
            case 7: {
                MessageAdapter.onReceivedFileSelectionChanged(this.adapter, this.label, compoundButton, isChecked);
                return;
            }
            case 6: {
                MessageAdapter.onSentFileSelectionChanged(this.adapter, this.label, compoundButton, isChecked);
                return;
            }
            case 5: {
                MessageAdapter.onReceivedImageSelectionChanged(this.adapter, this.label, compoundButton, isChecked);
                return;
            }
            case 4: {
                MessageAdapter.onSentImageSelectionChanged(this.adapter, this.label, compoundButton, isChecked);
                return;
            }
            case 3: {
                MessageAdapter.onReceivedVoiceSelectionChanged(this.adapter, this.label, compoundButton, isChecked);
                return;
            }
            case 2: {
                MessageAdapter.onSentVoiceSelectionChanged(this.adapter, this.label, compoundButton, isChecked);
                return;
            }
            case 1: {
                MessageAdapter.onReceivedTextSelectionChanged(this.adapter, this.label, compoundButton, isChecked);
                return;
            }
            case 0: 
        }
        MessageAdapter.onSentTextSelectionChanged(this.adapter, this.label, compoundButton, isChecked);
    }
}
