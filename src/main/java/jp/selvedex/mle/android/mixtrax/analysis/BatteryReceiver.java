package jp.selvedex.mle.android.mixtrax.analysis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Turns a battery broadcast into the owning analyzer's batteryOk and ready flags.
 * MusicAnalyzer2.checkBatteryLevel calls onReceive directly with the sticky battery intent.
 */
class BatteryReceiver extends BroadcastReceiver
{
    /** Lowest battery level (percent) at which analysis may go on */
    private static final int BATTERY_LIMIT = 20;

    final MusicAnalyzer2 owner;

    BatteryReceiver(MusicAnalyzer2 analyzer)
    {
        super();
        owner = analyzer;
    }

    /**
     * batteryOk: level at or above 20% of scale. ready: plugged in, or charging or full.
     * Without a battery intent (no battery state known) both are true.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if(intent == null)
        {
            owner.batteryOk = true;
            owner.ready = true;
            return;
        }
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        if(scale <= 0)
            scale = 100;
        owner.batteryOk = (level * 100 / scale) >= BATTERY_LIMIT;

        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        owner.ready = plugged != 0
                || status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;
    }
}
