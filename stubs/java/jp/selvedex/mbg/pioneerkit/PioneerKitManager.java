/*
 * Stand-in for the car head-unit kit library (pioneerkit), which cannot be had here.
 * Written from the app's call sites only: it has just the members the app calls,
 * plus, in PioneerKitManager, plain methods through which a run delivers connect,
 * link and button events to the registered callback/listener.
 * This file: register/unregister of the listener (as the app calls them), and the delivery methods
 * a run uses: connect(), disconnect(), launch(b), connection(b) go to the init callback;
 * link(b), enable(b), buttonDown(n), buttonUp(n), press(n) go to the registered listener.
 * Events are delivered synchronously on the caller's thread; an event with no receiver is dropped.
 */
package jp.selvedex.mbg.pioneerkit;

public class PioneerKitManager {

    private static PioneerKitCallback callback = null;
    private static PioneerKitListener listener = null;

    public static synchronized void register(PioneerKitListener l) {
        listener = l;
    }

    public static synchronized void unregister(PioneerKitListener l) {
        if (l == listener) {
            listener = null;
        }
    }

    /** Kit init stores the callback; kit term (null) also drops the listener. */
    static synchronized void setCallback(PioneerKitCallback c) {
        callback = c;
        if (c == null) {
            listener = null;
        }
    }

    static synchronized PioneerKitCallback getCallback() {
        return callback;
    }

    static synchronized PioneerKitListener getListener() {
        return listener;
    }

    /** The head unit connects: the init callback gets onPioneerKitConnected. */
    public static void connect() {
        PioneerKitCallback c = getCallback();
        if (c != null) {
            c.onPioneerKitConnected(new PioneerKitEvent());
        }
    }

    /** The head unit disconnects: the init callback gets onPioneerKitDisconnected. */
    public static void disconnect() {
        PioneerKitCallback c = getCallback();
        if (c != null) {
            c.onPioneerKitDisconnected();
        }
    }

    public static void launch(boolean launched) {
        PioneerKitCallback c = getCallback();
        if (c != null) {
            c.onLaunchChanged(launched);
        }
    }

    public static void connection(boolean connected) {
        PioneerKitCallback c = getCallback();
        if (c != null) {
            c.onConnectionChanged(connected);
        }
    }

    public static void link(boolean link) {
        PioneerKitListener l = getListener();
        if (l != null) {
            l.onLinkChanged(link);
        }
    }

    public static void enable(boolean enable) {
        PioneerKitListener l = getListener();
        if (l != null) {
            l.onEnableChanged(enable);
        }
    }

    public static void buttonDown(int button) {
        PioneerKitListener l = getListener();
        if (l != null) {
            l.onButtonDown(button);
        }
    }

    public static void buttonUp(int button) {
        PioneerKitListener l = getListener();
        if (l != null) {
            l.onButtonUp(button);
        }
    }

    /** One press of a head-unit button: down, then up. */
    public static void press(int button) {
        buttonDown(button);
        buttonUp(button);
    }
}
