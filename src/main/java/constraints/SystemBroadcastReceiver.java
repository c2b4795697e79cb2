/*
 * Dispatches system broadcasts by kind. Kind 0 feeds a BatteryStateTracker, whose own kind picks
 * charging, battery-level or storage actions and maps each recognised action to TRUE or FALSE for
 * updateState. Kind 1 turns network-related actions into delayed work on a NetworkWatcher. Any
 * other kind ignores the intent and calls handleBroadcast on a BroadcastHandler target.
 * Unrecognised and null actions change nothing in kinds 0 and 1, and target must have the type its
 * kind expects or the cast throws ClassCastException.
 */
package constraints;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.t;

import app.tasks.AirplaneModeTask;

import app.tor.DozeRecoveryEvent;
import app.tor.NetworkWatcher;
import app.tor.P2pChangedEvent;
import app.tor.PowerStateChangedEvent;
import app.tor.ScreenOnEvent;
import app.tor.WifiApChangedEvent;

import broadcast.BroadcastHandler;

public final class SystemBroadcastReceiver extends BroadcastReceiver {

    public final int kind;
    public final Object target;

    public SystemBroadcastReceiver(int i, Object obj) {
        super();
        this.kind = i;
        this.target = obj;
    }


    @Override
    public final void onReceive(Context context, Intent intent) {
        int kind = this.kind;
        Object target = this.target;
        // Kinds other than 0 and 1 match no case and reach the handleBroadcast call at the end;
        // context and intent are not passed on.
        switch (kind) {
            case 0:
                // Kind 0 requires a non-null context and intent; getClass throws
                // NullPointerException otherwise.
                context.getClass();
                intent.getClass();
                BatteryStateTracker tracker = (BatteryStateTracker) target;
                // This switches on the tracker's kind, not the receiver's; the two fields are
                // numbered independently.
                switch (tracker.kind) {
                    case 0:
                        {
                            String action = intent.getAction();
                            if (action == null) {
                                // Breaking out of the inner switch reaches the return below, so a
                                // null action is ignored.
                                break;
                            }
                            t logger = t.c();
                            String tag = BatteryChargingTag.chargingTag;
                            logger.getClass();
                            switch (action) {
                                // Power disconnected and discharging both report not charging;
                                // charging and power connected both report charging.
                                case "android.intent.action.ACTION_POWER_DISCONNECTED":
                                    tracker.updateState(Boolean.FALSE);
                                    break;
                                case "android.os.action.DISCHARGING":
                                    tracker.updateState(Boolean.FALSE);
                                    break;
                                case "android.os.action.CHARGING":
                                    tracker.updateState(Boolean.TRUE);
                                    break;
                                case "android.intent.action.ACTION_POWER_CONNECTED":
                                    tracker.updateState(Boolean.TRUE);
                                    break;
                                default:
                                    break;
                            }
                            return;
                        }
                    case 1:
                        {
                            String initialAction = intent.getAction();
                            if (initialAction == null) {
                                break;
                            }
                            t logger = t.c();
                            String tag = BatteryNotLowTag.notLowTag;
                            intent.getAction();
                            logger.getClass();
                            String action = intent.getAction();
                            if (action != null) {
                                // The hashCode test only picks which literal to compare; the
                                // equals check decides, so a colliding action just returns.
                                int hashCode = action.hashCode();
                                if (hashCode != -1980154005) {
                                    if (hashCode == 490310653) {
                                        if (action.equals("android.intent.action.BATTERY_LOW")) {
                                            // Battery low reports FALSE and battery okay reports
                                            // TRUE.
                                            tracker.updateState(Boolean.FALSE);
                                            return;
                                        }
                                        return;
                                    }
                                    return;
                                }
                                if (action.equals("android.intent.action.BATTERY_OKAY")) {
                                    tracker.updateState(Boolean.TRUE);
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                    // Any tracker kind other than 0 and 1 is treated as the storage case.
                    default: {
                        if (intent.getAction() == null) {
                            break;
                        }
                        t logger = t.c();
                        int tag = StorageNotLowTag.storageTag;
                        intent.getAction();
                        logger.getClass();
                        String action = intent.getAction();
                        if (action == null) {
                            break;
                        }
                        // Same two-step match as above: storage ok reports TRUE, storage low
                        // reports FALSE, and other actions do nothing.
                        int hashCode = action.hashCode();
                        if (hashCode != -1181163412) {
                            if (hashCode == -730838620) {
                                if (action.equals("android.intent.action.DEVICE_STORAGE_OK")) {
                                    tracker.updateState(Boolean.TRUE);
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        if (action.equals("android.intent.action.DEVICE_STORAGE_LOW")) {
                            tracker.updateState(Boolean.FALSE);
                            return;
                        }
                        return;
                    }
                }
                // Every kind-0 path ends here or earlier, so kind 0 never reaches handleBroadcast.
                return;
            case 1:
                {
                    NetworkWatcher watcher = (NetworkWatcher) target;
                    // Kind 1 does nothing when the intent or its action is null.
                    if (intent != null) {
                        String action = intent.getAction();
                        if (action != null) {
                            switch (action) {
                                case "android.intent.action.AIRPLANE_MODE":
                                    // The state extra defaults to false when absent, and the
                                    // AirplaneModeTask runs on watcher.handler 2000 ms later.
                                    final boolean enabled = intent.getBooleanExtra("state", false);
                                    watcher.handler.postDelayed(new AirplaneModeTask(watcher, enabled, 5), 2000);
                                    break;
                                case "android.intent.action.SCREEN_OFF":
                                    // Screen and device-idle changes are passed to scheduleEvent
                                    // with 60000 ms, while hotspot and Wi-Fi Direct changes use
                                    // 5000 ms.
                                    NetworkWatcher.scheduleEvent(watcher, PowerStateChangedEvent.INSTANCE, 60000L);
                                    break;
                                case "android.intent.action.SCREEN_ON":
                                    NetworkWatcher.scheduleEvent(watcher, ScreenOnEvent.INSTANCE, 60000L);
                                    break;
                                case "android.net.wifi.WIFI_AP_STATE_CHANGED":
                                    NetworkWatcher.scheduleEvent(watcher, WifiApChangedEvent.INSTANCE, 5000L);
                                    break;
                                case "android.net.wifi.p2p.THIS_DEVICE_CHANGED":
                                    NetworkWatcher.scheduleEvent(watcher, P2pChangedEvent.INSTANCE, 5000L);
                                    break;
                                case "android.os.action.DEVICE_IDLE_MODE_CHANGED":
                                    NetworkWatcher.scheduleEvent(watcher, DozeRecoveryEvent.INSTANCE, 60000L);
                                    break;
                            }
                        }
                    }
                    return;
                }
        }
        ((BroadcastHandler) this.target).handleBroadcast();
    }
}
