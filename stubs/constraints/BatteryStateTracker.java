package constraints;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import app.work.WotsPlusKeyGenerator;

/**
 * Stand-in for WorkManager's broadcast-fed trackers: kind 0 charging, kind 1 battery not low,
 * any other kind storage not low. SystemBroadcastReceiver (kind 0) feeds updateState.
 */
public final class BatteryStateTracker extends ConstraintTracker {
    public final int kind;
    private final SystemBroadcastReceiver receiver = new SystemBroadcastReceiver(0, this);

    public BatteryStateTracker(Context context, WotsPlusKeyGenerator taskExecutor, int kind) {
        super(context, taskExecutor);
        this.kind = kind;
    }

    private IntentFilter filter() {
        IntentFilter filter = new IntentFilter();
        switch (kind) {
            case 0:
                filter.addAction(Intent.ACTION_POWER_CONNECTED);
                filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
                filter.addAction(BatteryManager.ACTION_CHARGING);
                filter.addAction(BatteryManager.ACTION_DISCHARGING);
                break;
            case 1:
                filter.addAction(Intent.ACTION_BATTERY_OKAY);
                filter.addAction(Intent.ACTION_BATTERY_LOW);
                break;
            default:
                filter.addAction(Intent.ACTION_DEVICE_STORAGE_OK);
                filter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
                break;
        }
        return filter;
    }

    @Override
    public Object readState() {
        if (kind != 0 && kind != 1) {
            return appContext.registerReceiver(null, new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW)) == null;
        }
        Intent battery = appContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return Boolean.FALSE;
        }
        if (kind == 0) {
            int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Unlike WorkManager, which also counts an unknown battery status as not low, this stub
        // judges by level alone: level 15 of scale 100 gives 1500 > 1500, false; level 16 gives
        // true.
        return scale > 0 && level * 100 > 15 * scale;
    }

    @Override
    public void startTracking() {
        appContext.registerReceiver(receiver, filter());
    }

    @Override
    public void stopTracking() {
        appContext.unregisterReceiver(receiver);
    }
}
