/*
 * Shows a live countdown in a TextView, updated once per second from the given number of
 * milliseconds. At zero it writes "Expired" and asks the WalletIdentityActivity to
 * rotateAndRegenerate.
 */
package app.tasks;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.veldato.WalletIdentityActivity;

public final class ExpiryCountdownTimer
extends CountDownTimer {
    public final TextView label;
    public final WalletIdentityActivity activity;

    public ExpiryCountdownTimer(long l, TextView textView, WalletIdentityActivity walletIdentityActivity) {
        // The tick interval is fixed at 1000 ms; the first argument is the total time remaining.
        super(l, 1000L);
        this.label = textView;
        this.activity = walletIdentityActivity;
    }

    @Override
    public final void onFinish() {
        this.label.setText("Expired");
        this.activity.rotateAndRegenerate();
    }

    @Override
    public final void onTick(long l) {
        long totalSeconds = l / 1000L;
        long days = totalSeconds / 86400L;
        long dayRemainder = totalSeconds % 86400L;
        long hours = dayRemainder / 3600L;
        // Taking the remainder from totalSeconds gives the same value as taking it from
        // dayRemainder, because a day is a whole number of hours.
        long hourRemainder = totalSeconds % 3600L;
        long minutes = hourRemainder / 60L;
        long seconds = totalSeconds % 60L;
        // Worked example: 90061000 ms is 90061 s, which splits into 1 day, 1 hour, 1 minute and 1
        // second. Because days > 0, the text shows days, hours and minutes but not seconds. At
        // 3725 s there are no days, so it shows 1 hour, 2 minutes and 5 seconds. Below one minute
        // only the seconds appear.
        String text = days > 0L ? i5.d_2.l(days, "Expires ", "d ").append(hours).append("h ").append(minutes).append("m").toString() : (hours > 0L ? i5.d_2.l(hours, "Expires ", "h ").append(minutes).append("m ").append(seconds).append("s").toString() : (minutes > 0L ? androidx.camera.camera2.internal.d_2.k(seconds, "s", i5.d_2.l(minutes, "Expires ", "m ")) : "Expires " + seconds + "s"));
        this.label.setText(text);
    }
}
