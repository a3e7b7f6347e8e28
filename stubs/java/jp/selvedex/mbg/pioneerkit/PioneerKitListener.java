/*
 * Stand-in for the car head-unit kit library (pioneerkit), which cannot be had here.
 * Written from the app's call sites only: it has just the members the app calls,
 * plus, in PioneerKitManager, plain methods through which a run delivers connect,
 * link and button events to the registered callback/listener.
 * This file: the listener registered after a connect (PioneerKitManager.register); gets link,
 * enable and button events.
 */
package jp.selvedex.mbg.pioneerkit;

public interface PioneerKitListener {

    public void onLinkChanged(boolean link);

    public void onEnableChanged(boolean enable);

    public void onButtonDown(int button);

    public void onButtonUp(int button);
}
