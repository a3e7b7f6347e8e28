/*
 * Timer task that holds the clip customizer weakly and, while that activity is alive, posts
 * ClipInitRunnable to its UI handler under the activity's lock, so setup runs on the UI thread.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

class SeekTask extends TimerTask {
    private final WeakReference activityRef;

    public SeekTask(ClipCustomizerActivity activity) {
        this.activityRef = new WeakReference(activity);
    }

    @Override
    public void run() {
        final ClipCustomizerActivity activity = (ClipCustomizerActivity) this.activityRef.get();
        if (activity != null && !activity.isDestroyed()) {
            synchronized (activity.lock) {
                activity.uiHandler.post(new ClipInitRunnable(this, activity));
            }
        }
    };
};
