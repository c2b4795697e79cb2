/*
 * Feeds touch events on a view to a GestureDetector, either directly or through a MessageAdapter
 * helper for message or attachment views, as the selector chooses.
 */
package com.veldato.adapters;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class GestureTouchListener implements View.OnTouchListener {
    public final GestureDetector detector;
    public final int selector;

    public GestureTouchListener(GestureDetector gestureDetector, int n) {
        this.selector = n;
        this.detector = gestureDetector;
    }

    /**
     * Fixes the selector at 2, which reaches the default branch and passes events straight to the
     * detector.
     */
    public GestureTouchListener(r9.m_2 source, GestureDetector gestureDetector) {
        this.selector = 2;
        this.detector = gestureDetector;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Case 0 has no body, so it leaves the switch and uses onMessageTouch below; 1 uses
        // onAttachmentTouch.
        switch (this.selector) {
            default: {
                GestureDetector gestureDetector = this.detector;
                return gestureDetector.onTouchEvent(motionEvent);
            }
            case 1: {
                GestureDetector gestureDetector = this.detector;
                return MessageAdapter.onAttachmentTouch(gestureDetector, view, motionEvent);
            }
            case 0: 
        }
        GestureDetector gestureDetector = this.detector;
        return MessageAdapter.onMessageTouch(gestureDetector, view, motionEvent);
    }
}
