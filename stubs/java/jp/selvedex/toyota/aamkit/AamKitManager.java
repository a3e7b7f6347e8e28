/*
 * Stand-in for the car head-unit kit library (aamkit), which cannot be had here.
 * Written from the app's call sites only: it has just the members the app calls,
 * plus, in AamKitManager, plain methods through which a run delivers connect,
 * link and button events to the registered callback/listener.
 * This file: register/unregister of the listener (as the app calls them), and the delivery methods
 * a run uses: connect(), disconnect(), launch(b) go to the init callback;
 * link(b), enable(b), buttonDown(n), buttonUp(n), press(n) go to the registered listener.
 * Events are delivered synchronously on the caller's thread; an event with no receiver is dropped.
 */
package jp.selvedex.toyota.aamkit;

public class AamKitManager {

    private static AamKitCallback callback = null;
    private static AamKitListener listener = null;

    public static synchronized void register(AamKitListener l) {
        listener = l;
    }

    public static synchronized void unregister(AamKitListener l) {
        if (l == listener) {
            listener = null;
        }
    }

    /** Kit init stores the callback; kit term (null) also drops the listener. */
    static synchronized void setCallback(AamKitCallback c) {
        callback = c;
        if (c == null) {
            listener = null;
        }
    }

    static synchronized AamKitCallback getCallback() {
        return callback;
    }

    static synchronized AamKitListener getListener() {
        return listener;
    }

    /** The head unit connects: the init callback gets onAamKitConnected. */
    public static void connect() {
        AamKitCallback c = getCallback();
        if (c != null) {
            c.onAamKitConnected(new AamKitEvent());
        }
    }

    /** The head unit disconnects: the init callback gets onAamKitDisconnected. */
    public static void disconnect() {
        AamKitCallback c = getCallback();
        if (c != null) {
            c.onAamKitDisconnected();
        }
    }

    public static void launch(boolean launched) {
        AamKitCallback c = getCallback();
        if (c != null) {
            c.onAamKitLaunchChanged(launched);
        }
    }

    public static void link(boolean link) {
        AamKitListener l = getListener();
        if (l != null) {
            l.onAamKitLinkChanged(link);
        }
    }

    public static void enable(boolean enable) {
        AamKitListener l = getListener();
        if (l != null) {
            l.onAamKitEnableChanged(enable);
        }
    }

    public static void buttonDown(int button) {
        AamKitListener l = getListener();
        if (l != null) {
            l.onButtonDown(button);
        }
    }

    public static void buttonUp(int button) {
        AamKitListener l = getListener();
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
