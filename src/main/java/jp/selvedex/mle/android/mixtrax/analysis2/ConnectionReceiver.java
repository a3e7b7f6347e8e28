/*
 * Translates Wi-Fi and battery broadcasts into UploadController trigger updates on its owning
 * AnalysisManager. Wi-Fi state changes set or clear the Wi-Fi trigger and, on connect, check the
 * database for tracks whose analysis data should be updated. Battery broadcasts set the charging
 * trigger only on a change into charging or full and clear it for other statuses, storing each
 * status on the owner for the next comparison. registerReceivers also feeds sticky broadcasts here
 * directly, so the first call sees the state already current.
 */
package jp.selvedex.mle.android.mixtrax.analysis2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import jp.selvedex.mle.android.mixtrax.musicdb.TrackInfo;
import jp.selvedex.mle.android.mixtrax.utils.AnalyzeStatus;
import jp.selvedex.mle.android.mixtrax.utils.ListQueryType;

class ConnectionReceiver extends BroadcastReceiver
{
    /**
     * The receiver reads and writes the owner's triggerController, analyzer and batteryStatus
     * directly.
     */
    final AnalysisManager owner;

    ConnectionReceiver(AnalysisManager analysismanager)
    {
        super();
        owner = analysismanager;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String command = intent.getAction();
        // Not else-linked with the battery check below, but the actions differ so at most one
        // branch runs.
        if(command.equals("android.net.wifi.STATE_CHANGE"))
        {
            // Only Wi-Fi network info is acted on; other network types are ignored.
            NetworkInfo networkInfo = (NetworkInfo)intent.getParcelableExtra("networkInfo");
            if(networkInfo.getTypeName().equals("WIFI"))
            {

                NetworkInfo.State state = networkInfo.getState();
                switch(state)
                {

                // On connect, tracks needing their analysis info updated are queried, filtered by
                // the success code and the analyzer's failed count; any hit sets the
                // analysis-data-update trigger.
                case CONNECTED: 
                    owner.triggerController.updateTrigger(UploadTrigger.WIFI_CONECTING_TRIGGER, true);
                    TrackInfo trackInfo = new TrackInfo(ListQueryType.UPDATE_MUSIC_INFO);
                    trackInfo.setCount(AnalyzeStatus.ANALYZE_SUCCESS.getCode());
                    trackInfo.setRank(owner.analyzer.getFailedCount());
                    boolean queryResult = AnalysisManager.musicDb.runQuery(trackInfo);
                    int artistCount = trackInfo.getArtists().size();
                    if(queryResult && artistCount > 0)
                        owner.triggerController.updateTrigger(UploadTrigger.ANALYSISDATA_UPDATE_TRIGGER, true);
                    break;

                // Every non-connected Wi-Fi state reports the Wi-Fi trigger as false.
                case CONNECTING: 
                    owner.triggerController.updateTrigger(UploadTrigger.WIFI_CONECTING_TRIGGER, false);
                    break;

                case DISCONNECTED: 
                    owner.triggerController.updateTrigger(UploadTrigger.WIFI_CONECTING_TRIGGER, false);
                    break;

                case DISCONNECTING: 
                    owner.triggerController.updateTrigger(UploadTrigger.WIFI_CONECTING_TRIGGER, false);
                    break;

                default:
                    break;
                }
            }
        }
        if(command.equals("android.intent.action.BATTERY_CHANGED"))
        {
            // Status values follow BatteryManager: 1 unknown, 2 charging, 3 discharging, 4 not
            // charging, 5 full; 0 is used when the extra is missing.
            int batteryPlugged = intent.getIntExtra("status", 0);
            // Charging sets the trigger only when the previous status was neither charging nor
            // full, e.g. 3 then 2 sets it, 2 then 5 does nothing.
            if(batteryPlugged == 2)
            {
                if(owner.batteryStatus != 5 && owner.batteryStatus != 2)
                    owner.triggerController.updateTrigger(UploadTrigger.CHARGING_TRIGGER, true);
            }

            else if(batteryPlugged == 3)
                owner.triggerController.updateTrigger(UploadTrigger.CHARGING_TRIGGER, false);
            else if(batteryPlugged == 5)
            {
                // Full is treated like charging, with the same check against the previous status.
                if(owner.batteryStatus != 5 && owner.batteryStatus != 2)
                    owner.triggerController.updateTrigger(UploadTrigger.CHARGING_TRIGGER, true);
            } else if(batteryPlugged == 4)
                owner.triggerController.updateTrigger(UploadTrigger.CHARGING_TRIGGER, false);
            else if(batteryPlugged == 1)
                owner.triggerController.updateTrigger(UploadTrigger.CHARGING_TRIGGER, false);
            // Stored for every battery broadcast, including the replay in registerReceivers, so
            // the next one compares against it.
            owner.batteryStatus = batteryPlugged;
        }
    }
}
