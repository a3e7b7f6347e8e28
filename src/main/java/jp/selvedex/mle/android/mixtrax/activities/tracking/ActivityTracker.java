package jp.selvedex.mle.android.mixtrax.activities.tracking;

/**
 * Where the screens register when they come to the front and unregister when they leave; nothing
 * here needs to keep them.
 */
public class ActivityTracker {

    private static ActivityTracker instance = null;

    private ActivityTracker() {
    }

    public static synchronized ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    public synchronized void register(TrackedActivity activity) {
    }

    public synchronized void unregister() {
    }
}
