/*
 * Refreshes TorHealthActivity's health indicators and posts itself back onto the activity's
 * updateHandler, repeating for as long as the callback stays queued.
 */
package app.tasks;

import com.veldato.TorHealthActivity;

public final class TorHealthRefresher implements Runnable {
    public final TorHealthActivity $onLogCallback;

    public TorHealthRefresher(TorHealthActivity torHealthActivity) {
        this.$onLogCallback = torHealthActivity;
    }

    @Override
    public final void run() {
        TorHealthActivity activity = this.$onLogCallback;
        // If updating throws, the repost below is skipped and the loop stops.
        activity.updateHealthIndicators();
        // Reschedules itself to refresh again after two seconds
        activity.updateHandler.postDelayed(this, 2000L);
    }
}
