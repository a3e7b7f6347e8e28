/*
 * Stand-in for the car head-unit kit library (pioneerkit), which cannot be had here.
 * Written from the app's call sites only: it has just the members the app calls,
 * plus, in PioneerKitManager, plain methods through which a run delivers connect,
 * link and button events to the registered callback/listener.
 * This file: the callback given at kit init (j.a); gets app info, connect/disconnect, launch and
 * connection changes.
 */
package jp.selvedex.mbg.pioneerkit;

public interface PioneerKitCallback {

    public PioneerKitAppInfo getPioneerKitAppInfo();

    public void onPioneerKitConnected(PioneerKitEvent event);

    public void onPioneerKitDisconnected();

    public void onLaunchChanged(boolean launched);

    public void onConnectionChanged(boolean connected);
}
