package jp.selvedex.mle.android.mixtrax.activities.tracking;

import java.lang.ref.WeakReference;

/**
 * Keeps the screen that registered last. Only a weak reference is held, so a registered screen
 * can still be collected after it is destroyed.
 */
public class ActivityTracker {

    private static ActivityTracker instance = null;

    private WeakReference<TrackedActivity> current = null;

    private ActivityTracker() {
    }

    public static synchronized ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    public synchronized void register(TrackedActivity activity) {
        current = new WeakReference<TrackedActivity>(activity);
    }

    public synchronized void unregister() {
        current = null;
    }
}
