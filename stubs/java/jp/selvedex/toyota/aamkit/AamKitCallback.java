/*
 * Stand-in for the car head-unit kit library (aamkit), which cannot be had here.
 * Written from the app's call sites only: it has just the members the app calls,
 * plus, in AamKitManager, plain methods through which a run delivers connect,
 * link and button events to the registered callback/listener.
 * This file: the callback given at kit init (d.a); gets app info, connect/disconnect and launch
 * changes.
 */
package jp.selvedex.toyota.aamkit;

public interface AamKitCallback {

    public AamKitAppInfo getAamKitAppInfo();

    public void onAamKitConnected(AamKitEvent event);

    public void onAamKitDisconnected();

    public void onAamKitLaunchChanged(boolean launched);
}
