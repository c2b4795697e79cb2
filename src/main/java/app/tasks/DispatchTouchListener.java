/*
 * Touch listener that dispatches on kind to four behaviours. Two of them delegate to activity
 * handlers whose boolean result decides whether the event is consumed. The third acts on a
 * SearchView, and the fourth drives an input controller when the finger is released. The last two
 * always return false, so the touch still reaches the view's own handling.
 */
package app.tasks;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.search.SearchView;
import com.veldato.ChatActivity;
import com.veldato.IncomingCallActivity;

public final class DispatchTouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    public DispatchTouchListener(int i, Object o) {
        this.kind = i;
        this.target = o;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.kind) {
            case 0:
                return ChatActivity.Y((ChatActivity) this.target, view, motionEvent);
            case 1:
                return IncomingCallActivity.e((IncomingCallActivity) this.target, view, motionEvent);
            case 2:
                SearchView searchView = (SearchView) this.target;
                int i = SearchView.w0;
                if (searchView.h()) {
                    searchView.f();
                }
                return false;
            default:
                s7.h chatInputController = (s7.h) this.target;
                // Action 1 is MotionEvent.ACTION_UP, so only the release is handled, and down and
                // move events pass through untouched.
                if (motionEvent.getAction() == 1) {
                    // A release more than 300 ms after the last one clears the flag before toggling
                    long uptimeMillis = SystemClock.uptimeMillis() - chatInputController.o;
                    // A negative gap, where o is ahead of the clock, is treated like a stale one.
                    // Example: a last release at 1000 ms and now 1250 ms gives 250, so m keeps its
                    // value; now 1400 ms gives 400, so m is reset.
                    if (uptimeMillis < 0 || uptimeMillis > 300) {
                        chatInputController.m = false;
                    }
                    // t() runs before m is set, so it sees false after a slow release and the
                    // earlier value after a quick repeat; o is then stamped for the next
                    // comparison.
                    chatInputController.t();
                    chatInputController.m = true;
                    chatInputController.o = SystemClock.uptimeMillis();
                }
                return false;
        }
    }
}
