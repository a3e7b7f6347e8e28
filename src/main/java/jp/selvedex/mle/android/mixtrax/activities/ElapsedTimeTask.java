/*
 * Timer task that posts an ElapsedTimeUpdater to the activity's uiHandler on each run. The
 * activity is held weakly so the timer does not keep it alive, and runs are skipped once it is
 * collected or destroyed.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

class ElapsedTimeTask extends TimerTask {
    private final WeakReference activityRef;

    public ElapsedTimeTask(PlayAudioActivity activity) {
        activityRef = new WeakReference(activity);
    }

    @Override
    public void run() {
        PlayAudioActivity activity = (PlayAudioActivity) activityRef.get();
        if (activity != null && !activity.isDestroyed()) {
            synchronized (activity.lock) {
                activity.uiHandler.post(new ElapsedTimeUpdater(this, activity));
            }
        }
    }
}
