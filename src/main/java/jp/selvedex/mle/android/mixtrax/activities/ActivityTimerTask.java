/*
 * Timer task that, on each run, posts a ProgressTickRunnable to the clip customizer's uiHandler,
 * so the tick work runs on that handler's thread and not on the Timer thread. The activity is held
 * through a WeakReference, so this task does not keep it alive.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

class ActivityTimerTask extends TimerTask {
    private final WeakReference activityRef;

    public ActivityTimerTask(ClipCustomizerActivity clipCustomizerActivity) {
        this.activityRef = new WeakReference<>(clipCustomizerActivity);
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public void run() {
        ClipCustomizerActivity clipCustomizerActivity = (ClipCustomizerActivity) this.activityRef.get();
        // The tick stops once the activity has been collected or reports isDestroyed.
        if (clipCustomizerActivity == null || clipCustomizerActivity.isDestroyed()) {
            return;
        }
        // The post is made while holding the activity's lock object, so it is serialized with
        // other code that synchronizes on that lock.
        synchronized (clipCustomizerActivity.lock) {
            clipCustomizerActivity.uiHandler.post(new ProgressTickRunnable(this, clipCustomizerActivity));
        }
    }
}
