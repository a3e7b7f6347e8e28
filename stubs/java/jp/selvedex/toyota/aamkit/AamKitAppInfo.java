/*
 * Stand-in for the car head-unit kit library (aamkit), which cannot be had here.
 * Written from the app's call sites only: it has just the members the app calls,
 * plus, in AamKitManager, plain methods through which a run delivers connect,
 * link and button events to the registered callback/listener.
 * This file: the app's identity (vendor, package, key) handed to the kit; it only holds the values.
 */
package jp.selvedex.toyota.aamkit;

public class AamKitAppInfo {

    private final String vendor;
    private final String packageName;
    private final String appKey;

    public AamKitAppInfo(String vendor, String packageName, String appKey) {
        this.vendor = vendor;
        this.packageName = packageName;
        this.appKey = appKey;
    }
}
