/*
 * Stand-in for the car head-unit kit library (aamkit), which cannot be had here.
 * Written from the app's call sites only: it has just the members the app calls,
 * plus, in AamKitManager, plain methods through which a run delivers connect,
 * link and button events to the registered callback/listener.
 * This file: the listener registered after a connect (AamKitManager.register); gets link,
 * enable and button events.
 */
package jp.selvedex.toyota.aamkit;

public interface AamKitListener {

    public void onAamKitLinkChanged(boolean link);

    public void onAamKitEnableChanged(boolean enable);

    public void onButtonDown(int button);

    public void onButtonUp(int button);
}
