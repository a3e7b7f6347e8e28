/*
 * Stand-in for the car head-unit kit library (aamkit), which cannot be had here.
 * Written from the app's call sites only: it has just the members the app calls,
 * plus, in AamKitManager, plain methods through which a run delivers connect,
 * link and button events to the registered callback/listener.
 * This file: kit init (a) and term (b); a stores the callback that connect events go to, b drops it.
 */
package jp.selvedex.toyota.aamkit;

import android.content.Context;

public class d {

    public static void a(Context context, AamKitCallback callback) {
        AamKitManager.setCallback(callback);
    }

    public static void b(Context context, AamKitCallback callback) {
        AamKitManager.setCallback(null);
    }
}
