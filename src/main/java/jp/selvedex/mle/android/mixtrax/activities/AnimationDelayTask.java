/*
 * Delays an activity launch by about 300 ms on a background thread, then starts the stored intent
 * through the activity's transition method on the UI thread.
 */
package jp.selvedex.mle.android.mixtrax.activities;

import android.content.Intent;
import android.os.AsyncTask;

import jp.selvedex.mle.android.mixtrax.R;

class AnimationDelayTask extends AsyncTask<Void, Void, Void> {

    private final Intent intent;
    final BaseActivity activity;

    AnimationDelayTask(final BaseActivity activity, final Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    protected Void doInBackground(final Void... params) {
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        Thread.currentThread().setName(activity.getString(R.string.ANIMATION_DELAY));
        try {
            // An interrupt only ends the wait early; unless the task was cancelled, onPostExecute
            // still runs and the launch still happens.
            Thread.sleep(300);
        } catch (InterruptedException ignore) {
        }
        return null;
    }

    @Override
    protected void onPostExecute(final Void result) {
        activity.startActivityWithTransition(intent);
    }

}
