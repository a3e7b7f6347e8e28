/*
 * Stand-in for the car head-unit kit library (aamkit), which cannot be had here.
 * Written from the app's call sites only: it has just the members the app calls,
 * plus, in AamKitManager, plain methods through which a run delivers connect,
 * link and button events to the registered callback/listener.
 * This file: the event passed with a connection; the app reads nothing from it.
 */
package jp.selvedex.toyota.aamkit;

public class AamKitEvent {

    public AamKitEvent() {
    }
}
